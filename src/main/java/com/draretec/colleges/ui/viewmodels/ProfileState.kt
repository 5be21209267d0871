package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.ProfileData

/**
 * حالة الملف الشخصي
 * يحتوي على جميع المعلومات المطلوبة لعرض الملف الشخصي
 */
data class ProfileState(
    val isLoading: Boolean = false,
    val profileData: ProfileData? = null,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val isOffline: Boolean = false,
    val lastUpdateTime: Long = 0,
    val loadedStudentsCount: Int = 0, // عدد الطلاب المحملين
    val basicDataLoaded: Boolean = false // علامة تحميل البيانات الأساسية
)
