/*
 * Carries the server's reply on whether auto-approve is on, plus optional message or error text.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class AutoApproveResponse(
    val ok: Boolean,
    @SerializedName("auto_approve_enabled") val enabled: Boolean,
    val message: String? = null,
    val error: String? = null
)
