/*
 * Carries a success flag plus optional message and error text, both null by default.
 */
package com.draretec.colleges.data.models

data class LeavesSimpleResponse(
    val ok: Boolean,
    val message: String? = null,
    val error: String? = null
)
