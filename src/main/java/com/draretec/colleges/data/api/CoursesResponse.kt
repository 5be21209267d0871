/*
 * Wraps a course list with a success flag; the list and message may be null.
 */
package com.draretec.colleges.data.api

import com.draretec.colleges.data.models.Course

data class CoursesResponse(
    val success: Boolean,
    val courses: List<Course>?,
    val message: String?
)
