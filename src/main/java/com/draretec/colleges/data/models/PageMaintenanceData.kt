/*
 * Maps a page's maintenance state from snake_case JSON keys to Kotlin properties through Gson
 * @SerializedName.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only maintenanceMessage may be null.
 */
data class PageMaintenanceData(
    @SerializedName("page_key")
    val pageKey: String,
    @SerializedName("page_name")
    val pageName: String,
    @SerializedName("is_maintenance")
    val isMaintenance: Boolean,
    @SerializedName("maintenance_message")
    val maintenanceMessage: String?
)
