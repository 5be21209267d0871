/*
 * Carries a schedule request result; data is nullable, so callers must handle it being absent.
 */
package com.draretec.colleges.data.models

data class ScheduleApiResponse(
    val success: Boolean,
    val message: String? = null,
    val data: List<ScheduleItem>? = null
)
