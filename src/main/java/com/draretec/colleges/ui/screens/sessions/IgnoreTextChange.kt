/*
 * Text change handler that discards every new value, leaving all state untouched.
 */
package com.draretec.colleges.ui.screens.sessions

private object IgnoreTextChange : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
