/*
 * Callback object that closes the course dropdown by setting its shared expanded flag to false.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState

private class CollapseCourseMenu(
    private val courseExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        courseExpanded.value = false
    }
}
