/*
 * Holds one student's attendance record for a session, as Gson fills it from the JSON keys, and
 * turns its raw status, note and timestamp into display text and a color key. As a Parcelable it
 * can pass between Android components, and the Parcel constructor must read fields in the order
 * writeToParcel writes them: seven strings, then one int.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale

data class SessionAttendance(
    val id: String,
    @SerializedName("full_name") val fullName: String,
    val barcode: String,
    val status: String,
    val note: String?,
    @SerializedName("section_names") val sectionNames: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("is_expelled") val isExpelled: Int = 0
) : Parcelable {

    /**
     * The first four strings are asserted non-null, so a parcel holding null in any of them throws
     * here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    fun getStatusText(): String {
        // Any status outside the six known codes falls to the default label.
        return when (status) {
            "present" -> "حاضر"
            "absent" -> "مغيب"
            "late_slight" -> "متأخر قليلاً"
            "late_heavy" -> "متأخر كثيراً"
            "late_extreme" -> "متأخر جداً"
            "other_section" -> "من غير شعبة"
            else -> "غير محدد"
        }
    }

    fun getFormattedTime(): String {
        // A createdAt such as one ending in 14:07:33 is cut to 14:07. A value that does not parse
        // returns unchanged, and a null gives a dash.
        return if (createdAt != null) {
            try {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                val date = inputFormat.parse(createdAt)
                val outputFormat = SimpleDateFormat("HH:mm", Locale.US)
                outputFormat.format(date!!)
            } catch (_: Exception) {
                createdAt
            }
        } else {
            "-"
        }
    }

    fun getFormattedNote(): String {
        // Check for other section flag
        if (note?.contains("other=1") == true) {
            return "من غير شعبة"
        }

        // Return note if available
        return if (!note.isNullOrEmpty()) {
            note
        } else {
            "لا توجد ملاحظات"
        }
    }

    fun getStatusColor(): String {
        return when (status) {
            "present" -> "success"
            "absent" -> "danger"
            "late_slight", "late_heavy", "late_extreme" -> "success" // Late statuses share the present color
            "other_section" -> "warning"
            else -> "secondary"
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(fullName)
        parcel.writeString(barcode)
        parcel.writeString(status)
        parcel.writeString(note)
        parcel.writeString(sectionNames)
        parcel.writeString(createdAt)
        parcel.writeInt(isExpelled)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SessionAttendance> {
        override fun createFromParcel(parcel: Parcel): SessionAttendance = SessionAttendance(parcel)
        override fun newArray(size: Int): Array<SessionAttendance?> = arrayOfNulls(size)
    }
}
