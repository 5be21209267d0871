/*
 * Sets the shared new-room type to the practical value.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class SelectPracticalTypeAction(
    private val newRoomType: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        newRoomType.value = "practical"
    }
}
