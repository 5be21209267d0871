/*
 * Works as a no-argument click callback that flips the shared isTimeBlurred flag each time it is
 * invoked.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState

class DynamicQRBlurToggle(
    private val isTimeBlurred: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isTimeBlurred.value = !isTimeBlurred.value
    }
}
