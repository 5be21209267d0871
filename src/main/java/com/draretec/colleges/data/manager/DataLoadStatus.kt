package com.draretec.colleges.data.manager

/**
 * يتتبع حالة تحميل بيانات كل فئة
 */
data class DataLoadStatus(
    val isLoaded: Boolean = false,
    val lastLoadTime: Long = 0L,
    val errorMessage: String? = null
)
