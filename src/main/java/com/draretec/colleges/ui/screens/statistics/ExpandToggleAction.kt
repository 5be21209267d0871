/*
 * When invoked, passes the opposite of the captured expanded state to the callback.
 */
package com.draretec.colleges.ui.screens.statistics

internal class ExpandToggleAction(
    private val onExpandedChange: (Boolean) -> Unit,
    private val isExpanded: Boolean
) : () -> Unit {
    override fun invoke() = onExpandedChange(!isExpanded)
}
