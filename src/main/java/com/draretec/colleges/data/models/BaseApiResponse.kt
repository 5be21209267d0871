/*
 * Minimal reply shape: a success flag and an optional message, which defaults to null when absent.
 */
package com.draretec.colleges.data.models

data class BaseApiResponse(
    val success: Boolean,
    val message: String? = null
)
