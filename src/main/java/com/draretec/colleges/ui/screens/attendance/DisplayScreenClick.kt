/*
 * Click action that sets the shared display-screen flag to true; it never clears it.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState

internal class DisplayScreenClick(
    private val showingDisplayScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showingDisplayScreen.value = true
    }
}
