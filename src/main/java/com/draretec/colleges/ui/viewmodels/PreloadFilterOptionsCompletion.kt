/*
 * Logs the sizes of the four preloaded filter lists, then may mark FILTERS as loaded with no error
 * in the model's status manager.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.manager.DataType
import com.draretec.colleges.data.models.FilterCourse
import com.draretec.colleges.data.models.FilterDepartment
import com.draretec.colleges.data.models.FilterSection
import com.draretec.colleges.data.models.FilterStage

class PreloadFilterOptionsCompletion(
    private val model: ScheduleViewModel
) : (List<FilterDepartment>, List<FilterStage>, List<FilterCourse>, List<FilterSection>) -> Unit {

    override fun invoke(
        departments: List<FilterDepartment>,
        stages: List<FilterStage>,
        courses: List<FilterCourse>,
        sections: List<FilterSection>
    ) {
        System.out.println("✅ تم تحميل فلاتر المحاضرات المحلية (مسبقاً): أقسام=" + departments.size + ", مراحل=" + stages.size + ", مواد=" + courses.size + ", شعب=" + sections.size)
        // Only departments decide this. With zero departments but, say, 3 stages and 5 courses,
        // FILTERS is left untouched.
        if (departments.isNotEmpty()) {
            model.dataLoadStatusManager.updateLoadStatus(DataType.FILTERS, true, null)
        }
    }
}
