/*
 * Names one department, stage and course by required string ids for an export.
 */
package com.draretec.colleges.data.api

data class ExportRequest(
    val departmentId: String,
    val stageId: String,
    val courseId: String
)
