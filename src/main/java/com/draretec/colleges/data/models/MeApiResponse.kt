/*
 * Reply in which the User payload, role and message may each be null.
 */
package com.draretec.colleges.data.models

data class MeApiResponse(
	val success: Boolean,
	val message: String? = null,
	val role: String? = null,
	val data: User? = null
)
