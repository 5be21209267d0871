/*
 * Result of the team grades request; data and message may be null.
 */
package com.draretec.colleges.data.models

data class StudentTeamGradesResponse(
    val success: Boolean,
    val data: List<Team>?,
    val message: String?
)
