/*
 * Holds a session delete callback and runs it whenever this object is invoked.
 */
package com.draretec.colleges.ui.screens.sessions

internal class SessionCardDeleteAction(
    private val onDeleteClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDeleteClick()
    }
}
