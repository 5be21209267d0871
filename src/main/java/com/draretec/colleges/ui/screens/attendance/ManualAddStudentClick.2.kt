package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState

/**
 * Opens the student picker for adding a student by hand; the log line only marks the tap.
 */
private class ManualAddStudentClick(
    private val showingStudentSelection: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        println("🔍 تم الضغط على زر إضافة طالب يدوياً")
        showingStudentSelection.value = true
    }
}
