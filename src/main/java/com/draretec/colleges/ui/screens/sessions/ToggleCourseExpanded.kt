/*
 * Course menu expand-change callback that ignores the requested value and flips the shared flag
 * instead.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState

private class ToggleCourseExpanded(
    private val courseExpanded: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        courseExpanded.value = !courseExpanded.value
    }
}
