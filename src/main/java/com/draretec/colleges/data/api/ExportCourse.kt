/*
 * Course summary for exports in which every field, even id, may be null.
 */
package com.draretec.colleges.data.api

data class ExportCourse(
    val id: String?,
    val name: String?,
    val code: String?
)
