/*
 * Holds a session edit callback and runs it whenever this object is invoked.
 */
package com.draretec.colleges.ui.screens.sessions

internal class SessionCardEditAction(
    private val onEditClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onEditClick()
    }
}
