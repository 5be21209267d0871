/*
 * Click handler that only sets the shared flag for showing the display screen to true.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState

private class ShowDisplayScreenClick(
    private val showingDisplayScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showingDisplayScreen.value = true
    }
}
