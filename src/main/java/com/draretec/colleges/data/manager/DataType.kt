package com.draretec.colleges.data.manager

/**
 * يمثل أنواع البيانات المختلفة التي يجب تحميلها
 */
enum class DataType {
    /**
     * Each constant needs a getDataTypeName branch, and the names key the saved statuses.
     */
    BUILDINGS,      // المباني
    FILTERS,        // النظام
    SCHEDULE,       // الجدول الدراسي
    ROOMS,          // القاعات
    STUDENTS        // الطلاب
}
