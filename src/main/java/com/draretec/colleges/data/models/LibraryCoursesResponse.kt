/*
 * Wraps a success flag with an optional course list or error text.
 */
package com.draretec.colleges.data.models

data class LibraryCoursesResponse(
    val ok: Boolean,
    val courses: List<LibraryCourse>? = null,
    val error: String? = null
)
