/*
 * Holds one student violation record and derives display values from it: a Boolean from the
 * integer resolved flag, and an Arabic label from the violation type key.
 */
package com.draretec.colleges.ui.screens.profile

data class StudentViolationData(
    val id: String,
    val violation_type: String,
    val description: String?,
    val violation_date: String,
    val is_resolved: Int
) {
    /**
     * Only exactly 1 means resolved; 0 or any other value reads as false.
     */
    val isResolved: Boolean get() = is_resolved == 1

    /**
     * Any key not listed falls back to the raw key itself.
     */
    fun violationTypeDisplay(): String = when(violation_type) {
        "property_damage" -> "العبث بممتلكات الجامعة"
        "unauthorized_devices" -> "إدخال أجهزة أو أدوات غير مسموحة"
        "smoking_prohibited" -> "التدخين في أماكن ممنوعة"
        "threat_or_assault" -> "تهديد أو اعتداء على أحد"
        "attendance_system_tampering" -> "العبث بنظام الحضور أو الباركود"
        "misbehavior_with_peer" -> "سوء سلوك مع زميل"
        "dress_code" -> "مخالفات الزي"
        "gathering_or_disorder" -> "التجمهر أو إحداث فوضى"
        "verbal_abuse_teacher" -> "إساءة لفظية لعضو هيئة تدريس"
        else -> violation_type
    }
}
