/*
 * Wraps a card click callback as a function object that simply forwards each call.
 */
package com.draretec.colleges.ui.screens.sessions

internal class SessionCardCardClickAction(
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
