/*
 * Gson envelope around PageMaintenanceData in which data and message are nullable but success is
 * not.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class PageMaintenanceResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: PageMaintenanceData?,
    @SerializedName("message")
    val message: String?
)
