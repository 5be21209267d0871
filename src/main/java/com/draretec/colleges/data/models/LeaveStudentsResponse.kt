/*
 * Student list response: an ok flag plus optional students, message and error fields.
 */
package com.draretec.colleges.data.models

data class LeaveStudentsResponse(
    val ok: Boolean,
    val students: List<LeaveStudent>? = null,
    val message: String? = null,
    val error: String? = null
)
