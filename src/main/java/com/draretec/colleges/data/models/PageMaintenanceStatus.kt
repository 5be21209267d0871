package com.draretec.colleges.data.models

/**
 * displayMessage uses a fixed notice only when the message is null; an empty message is shown as
 * is.
 */
data class PageMaintenanceStatus(
    val pageKey: String,
    val pageName: String,
    val isMaintenance: Boolean,
    val maintenanceMessage: String?
) {
    /**
     * عرض رسالة افتراضية إذا لم توجد رسالة مخصصة
     */
    val displayMessage: String
        get() = maintenanceMessage ?: "هذه الصفحة قيد الصيانة حالياً. نعتذر عن الإزعاج ونتطلع لإعادتها قريباً."
}
