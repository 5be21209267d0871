/*
 * Click handler that sets the shared lecture type to "practical".
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class PracticalOnClick(private val lectureType: MutableState<String>) : () -> Unit {
    override fun invoke() {
        lectureType.value = "practical"
    }
}
