/*
 * Carries a success flag plus optional message and error strings, both null by default.
 */
package com.draretec.colleges.data.models

data class LibraryDeleteResponse(
    val ok: Boolean,
    val message: String? = null,
    val error: String? = null
)
