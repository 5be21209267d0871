/*
 * Handles picking a department in the statistics filter. It stores the department, drops any lower
 * choices, asks the view model to load that department's stages, and only then moves the wizard to
 * step 1.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.runtime.MutableState

import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.ui.viewmodels.SessionsViewModel


internal class SelectDepartmentAction (
    val department: Department,
    val viewModel: SessionsViewModel,
    val selectedDepartment: MutableState<Department?>,
    val selectedStage: MutableState<Stage?>,
    val selectedSection: MutableState<Section?>,
    val selectedCourse: MutableState<Course?>,
    val currentFilterStep: MutableState<Int>
): Function0<Unit> {
    override fun invoke() {
        println("🔧 StatisticsScreen: تم اختيار القسم: ${department.name} (ID: ${department.id})")

        // مسح الحالة السابقة وإعادة تعيين الفلاتر
        selectedDepartment.value = department
        // Stage, section and course are cleared because they were chosen under the previous
        // department.
        selectedStage.value = null
        selectedSection.value = null
        selectedCourse.value = null

        // تحميل المراحل للقسم المحدد
        println("🔧 StatisticsScreen: بدء تحميل المراحل للقسم: ${department.id}")
        // A null department id is passed as an empty string, so the stage load is still requested
        // instead of skipped.
        viewModel.loadStatsStages(department.id ?: "")

        // Step 1 is set after the load request, so the stage step opens with loading already
        // started.
        currentFilterStep.value = 1
    }
}
