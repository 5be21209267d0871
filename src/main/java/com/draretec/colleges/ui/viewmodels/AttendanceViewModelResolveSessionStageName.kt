/*
 * Sets the view model's sessionStageName for a schedule item. A non-empty stage name on the item
 * is used directly; otherwise the name is inferred from the repository's cached filter options.
 * Any exception sets it to null.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.ScheduleItem

internal suspend fun AttendanceViewModel.resolveSessionStageName(scheduleItem: ScheduleItem) {
     try {
         sessionStageName = if (scheduleItem.stageName?.isNotEmpty() == true) {
             scheduleItem.stageName
         } else {
             // If there are no cached filters, every lookup below yields null, so the stage name
             // ends up null.
             val filters = scheduleRepository.getCachedFilterOptions()
             // The matched department narrows both the course and the stage search; with no match,
             // department is ignored.
             val departmentId: String? = filters?.departments
                 ?.find { it.name == scheduleItem.departmentName }
                 ?.id

             val courseStageId = filters?.courses
                 ?.find { it.code == scheduleItem.courseCode && (departmentId == null || it.departmentId == departmentId) }
                 ?.stageId

             // Prefer the course's stage; otherwise match a stage named after the course code
             (if (courseStageId != null) filters?.stages?.find { it.id == courseStageId }?.name else null)
                 ?: filters?.stages
                     ?.find { it.name == scheduleItem.courseCode && (departmentId == null || it.departmentId == departmentId) }
                     ?.name
         }
     } catch (e: Exception) {
         println("❌ فشل في تحديد المرحلة للجلسة: ${e.message}")
         sessionStageName = null
     }
 }
