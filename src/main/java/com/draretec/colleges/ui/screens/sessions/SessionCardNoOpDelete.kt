/*
 * A single shared delete handler that ignores every call made to it.
 */
package com.draretec.colleges.ui.screens.sessions

internal object SessionCardNoOpDelete : () -> Unit {
    override fun invoke() {
        return
    }
}
