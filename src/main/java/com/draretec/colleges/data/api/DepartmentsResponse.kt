/*
 * Result holding a department list; departments and message are nullable, so check them before
 * use.
 */
package com.draretec.colleges.data.api

import com.draretec.colleges.data.models.Department

data class DepartmentsResponse(
    val success: Boolean,
    val departments: List<Department>?,
    val message: String?
)
