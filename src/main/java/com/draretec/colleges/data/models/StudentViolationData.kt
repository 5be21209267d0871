/*
 * Holds one student violation record that can be passed as a Parcelable, and turns its numeric
 * resolved flag into a Boolean and its stored violation code into Arabic text for display.
 */
package com.draretec.colleges.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class StudentViolationData(
    val id: String,
    val violation_type: String,
    val description: String?,
    val violation_date: String,
    val is_resolved: Int // 0 or 1
) : Parcelable {
    /**
     * Only exactly 1 counts as resolved. A 0, a 2 or any other value reads as false.
     */
    val isResolved: Boolean
        get() = (is_resolved == 1)
    /**
     * دالة مساعدة لترجمة كود قاعدة البيانات إلى نص يفهمه المستخدم
     */
    fun violationTypeDisplay(): String {
        // Codes not in this list are returned unchanged, so a new code still shows as its raw
        // value.
        return when (violation_type) {
            "unauthorized_devices" -> "إدخال أجهزة أو أدوات غير مسموحة"
            "property_damage" -> "العبث بممتلكات الجامعة"
            "verbal_abuse_teacher" -> "إساءة لفظية لعضو هيئة تدريس"
            "threat_or_assault" -> "تهديد أو اعتداء على أحد"
            "smoking_prohibited" -> "التدخين في أماكن ممنوعة"
            "attendance_system_tampering" -> "العبث بنظام الحضور أو الباركود"
            "gathering_or_disorder" -> "التجمهر أو إحداث فوضى"
            "misbehavior_with_peer" -> "سوء سلوك مع زميل"
            "dress_code" -> "مخالفات الزي"
            else -> violation_type
        }
    }
}
