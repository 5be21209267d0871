/*
 * Result of the students list request; message and data default to null.
 */
package com.draretec.colleges.data.models

data class StudentsApiResponse(
    val success: Boolean,
    val message: String? = null,
    val data: List<Student>? = null
)
