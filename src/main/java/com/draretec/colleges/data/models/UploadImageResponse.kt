/*
 * Photo upload reply with a success flag, a message and the stored photo URL.
 */
package com.draretec.colleges.data.models

import com.google.gson.annotations.SerializedName

data class UploadImageResponse(
    val success: Boolean,
    val message: String? = null,
    @SerializedName("photo_url") val photoUrl: String? = null
)
