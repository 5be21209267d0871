package com.draretec.colleges.data.models

// Change Password Response Model
data class ChangePasswordResponse(
    val success: Boolean,
    val message: String
)
