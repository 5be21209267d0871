/*
 * Library departments reply: an ok flag, the list, and error text when ok is false.
 */
package com.draretec.colleges.data.models

data class LibraryDepartmentsResponse(
    val ok: Boolean,
    val departments: List<LibraryDepartment>? = null,
    val error: String? = null
)
