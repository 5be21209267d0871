/*
 * Function object that forwards each invocation unchanged to the onToggleBlur callback.
 */
package com.draretec.colleges.ui.screens.profile

class ToggleBlurActionTwo(private val onToggleBlur: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        this.onToggleBlur()
    }
}
