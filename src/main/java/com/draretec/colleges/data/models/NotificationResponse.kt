/*
 * Wraps a notification call: a success flag, optional items and an optional message.
 */
package com.draretec.colleges.data.models

data class NotificationResponse(val success: Boolean, val data: List<NotificationItem>? = null, val message: String? = null)
