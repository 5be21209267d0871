/*
 * Click action that logs the press and sets the shared flag that shows the student selection.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState

internal class ManualAddStudentClick(
    private val showingStudentSelection: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        println("🔍 تم الضغط على زر إضافة طالب يدوياً")
        showingStudentSelection.value = true
    }
}
