/*
 * Leave list response: an ok flag plus optional StudentLeave entries, message and error.
 */
package com.draretec.colleges.data.models

data class LeavesListResponse(
    val ok: Boolean,
    val leaves: List<StudentLeave>? = null,
    val message: String? = null,
    val error: String? = null
)
