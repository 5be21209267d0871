/*
 * Sets the shared showStudentSelection flag to true; repeated calls leave it true.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.runtime.MutableState

internal class ShowStudentSelectionAction(
    private val showStudentSelection: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showStudentSelection.value = true
    }
}
