/*
 * Describes one notification; SerializedName maps the snake_case JSON keys for action, creation
 * and read time to camelCase properties.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class NotificationItem(
    val id: String, val title: String, val message: String, val category: String = "other",
    @SerializedName("action_type") val actionType: String = "app",
    @SerializedName("action_value") val actionValue: String?,
    @SerializedName("created_at") val createdAt: String, val status: String = "sent",
    @SerializedName("read_at") val readAt: String?
)
