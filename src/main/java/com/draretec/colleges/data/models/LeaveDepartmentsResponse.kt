/*
 * Department list response: an ok flag plus optional departments, message and error fields.
 */
package com.draretec.colleges.data.models

data class LeaveDepartmentsResponse(
    val ok: Boolean,
    val departments: List<LeaveDepartment>? = null,
    val message: String? = null,
    val error: String? = null
)
