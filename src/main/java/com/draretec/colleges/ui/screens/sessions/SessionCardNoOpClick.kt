/*
 * A single shared click handler that does nothing when it is invoked.
 */
package com.draretec.colleges.ui.screens.sessions

internal object SessionCardNoOpClick : () -> Unit {
    override fun invoke() {
        return
    }
}
