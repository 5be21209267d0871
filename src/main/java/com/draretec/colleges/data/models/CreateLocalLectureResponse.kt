/*
 * Server reply to creating a local lecture: a success flag and an optional message.
 */
package com.draretec.colleges.data.models

data class CreateLocalLectureResponse(
    val success: Boolean,
    val message: String? = null
)
