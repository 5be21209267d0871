/*
 * Holds a success flag, nullable course and section option lists, and a nullable message.
 */
package com.draretec.colleges.data.api

data class SessionEditOptionsResponse(
    val success: Boolean,
    val courses: List<CourseOption>?,
    val sections: List<SectionOption>?,
    val message: String?
)
