/*
 * Holds an export reply: an ok flag, optional department, stage and course lists, and a message.
 */
package com.draretec.colleges.data.api

import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Stage

data class ExportSessionsResponse(
    val ok: Boolean,
    val departments: List<Department>?,
    val stages: List<Stage>?,
    val courses: List<ExportCourse>?,
    val message: String?
)
