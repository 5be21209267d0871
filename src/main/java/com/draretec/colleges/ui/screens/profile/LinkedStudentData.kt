package com.draretec.colleges.ui.screens.profile

// Data class for a linked student
data class LinkedStudentData(
    val id: String,
    val name: String,
    val email: String?,
    val barcode: String?,
    val photo_url: String?,
    val relationship: String?,
    val is_primary: Boolean?,
    val university: SimpleEntity?,
    val department: SimpleEntity?
)
