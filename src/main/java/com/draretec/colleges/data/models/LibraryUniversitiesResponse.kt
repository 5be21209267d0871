/*
 * Reply for a university list: an ok flag, optional universities and optional error text.
 */
package com.draretec.colleges.data.models

data class LibraryUniversitiesResponse(
    val ok: Boolean,
    val universities: List<LibraryUniversity>? = null,
    val error: String? = null
)
