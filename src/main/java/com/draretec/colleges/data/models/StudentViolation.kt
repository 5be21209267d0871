/*
 * Represents one disciplinary violation recorded for a student, read from JSON with snake_case
 * names and made Parcelable so it can be passed between Android components. The resolved flag
 * arrives as an integer and the type as a code, and the helper methods turn these into a boolean
 * and a display label.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class StudentViolation(
    val id: String,
    @SerializedName("violation_type") val violationType: String,
    val description: String?,
    @SerializedName("violation_date") val violationDate: String,
    @SerializedName("is_resolved") val isResolved: Int // 1 or 0
) : Parcelable {
    
    /**
     * Only exactly 1 counts as resolved; any other integer reads as false.
     */
    fun isResolvedBool(): Boolean = isResolved == 1
    
    /**
     * Maps each known type code to a fixed label; an unknown code is returned unchanged so it
     * still shows.
     */
    fun violationTypeDisplay(): String {
        return when (violationType) {
            "smoking_prohibited" -> "التدخين في أماكن ممنوعة"
            "threat_or_assault" -> "تهديد أو اعتداء على أحد"
            "unauthorized_devices" -> "إدخال أجهزة أو أدوات غير مسموحة"
            "property_damage" -> "العبث بممتلكات الجامعة"
            "attendance_system_tampering" -> "العبث بنظام الحضور أو الباركود"
            "misbehavior_with_peer" -> "سوء سلوك مع زميل"
            "dress_code" -> "مخالفات الزي"
            "gathering_or_disorder" -> "التجمهر أو إحداث فوضى"
            "verbal_abuse_teacher" -> "إساءة لفظية لعضو هيئة تدريس"
            else -> violationType
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them. The non-null assertions throw if id,
     * type or date was written as null, while description may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(violationType)
        parcel.writeString(description)
        parcel.writeString(violationDate)
        parcel.writeInt(isResolved)
    }

    companion object CREATOR : Parcelable.Creator<StudentViolation> {
        override fun createFromParcel(parcel: Parcel): StudentViolation = StudentViolation(parcel)
        override fun newArray(size: Int): Array<StudentViolation?> = arrayOfNulls(size)
    }
}
