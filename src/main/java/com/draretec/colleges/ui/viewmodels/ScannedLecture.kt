package com.draretec.colleges.ui.viewmodels

/**
 * Scanned lecture record; department, stage and section names default to null.
 */
data class ScannedLecture(
    val id: String,
    val courseTitle: String,
    val scanTime: String,
    val isSynced: Boolean,
    val departmentName: String? = null, // اسم القسم
    val stageName: String? = null, // اسم المرحلة
    val sectionName: String? = null // اسم الشعبة
)
