/*
 * Holds a success flag, a nullable list of Stage items and a nullable message.
 */
package com.draretec.colleges.data.api

import com.draretec.colleges.data.models.Stage

data class StagesResponse(
    val success: Boolean,
    val stages: List<Stage>?,
    val message: String?
)
