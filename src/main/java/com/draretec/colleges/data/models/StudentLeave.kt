/*
 * Holds one student's leave request, with Gson mapping snake_case JSON keys such as student_id
 * onto the camelCase properties, and lets it be passed through a Parcel. Two computed getters turn
 * the leaveType and status codes into display labels. The Parcel writer and the CREATOR reader
 * share one fixed field order.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StudentLeave(
    val id: String,
    @SerializedName("student_id") val studentId: String,
    @SerializedName("student_name") val studentName: String,
    @SerializedName("department_id") val departmentId: String,
    @SerializedName("department_name") val departmentName: String,
    @SerializedName("stage_id") val stageId: String?,
    @SerializedName("stage_name") val stageName: String?,
    @SerializedName("start_date") val startDate: String,
    @SerializedName("end_date") val endDate: String,
    @SerializedName("leave_type") val leaveType: String, // sick, family, emergency, personal, other
    val reason: String?,
    val status: String, // pending, approved, rejected
    @SerializedName("rejection_reason") val rejectionReason: String?,
    @SerializedName("created_at") val createdAt: String
) : Parcelable {
    
    /**
     * Maps each known leave type code to a display label, and any other value, such as "annual",
     * is shown as the raw code. This is a getter with no backing field, so the label is never
     * written to the Parcel.
     */
    val leaveTypeText: String
        get() = when (leaveType) {
            "sick" -> "مرضية"
            "family" -> "عائلية"
            "emergency" -> "طارئة"
            "personal" -> "شخصية"
            "other" -> "أخرى"
            else -> leaveType
        }
    
    /**
     * Uses the same fallback as leaveTypeText, so an unrecognized status such as "cancelled" is
     * returned unchanged rather than causing an error.
     */
    val statusText: String
        get() = when (status) {
            "pending" -> "قيد الانتظار"
            "approved" -> "موافق عليها"
            "rejected" -> "مرفوضة"
            else -> status
        }
    
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StudentLeave> {
            // Reads fields in exactly the order writeToParcel writes them. stageId, stageName,
            // reason and rejectionReason may be null, while any other field throws
            // NullPointerException through !! if the parcel holds null there.
            override fun createFromParcel(parcel: Parcel): StudentLeave {
                return StudentLeave(
                    id = parcel.readString()!!,
                    studentId = parcel.readString()!!,
                    studentName = parcel.readString()!!,
                    departmentId = parcel.readString()!!,
                    departmentName = parcel.readString()!!,
                    stageId = parcel.readString(),
                    stageName = parcel.readString(),
                    startDate = parcel.readString()!!,
                    endDate = parcel.readString()!!,
                    leaveType = parcel.readString()!!,
                    reason = parcel.readString(),
                    status = parcel.readString()!!,
                    rejectionReason = parcel.readString(),
                    createdAt = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<StudentLeave?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The write order must match createFromParcel field by field. The flags argument is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(studentId)
        parcel.writeString(studentName)
        parcel.writeString(departmentId)
        parcel.writeString(departmentName)
        parcel.writeString(stageId)
        parcel.writeString(stageName)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeString(leaveType)
        parcel.writeString(reason)
        parcel.writeString(status)
        parcel.writeString(rejectionReason)
        parcel.writeString(createdAt)
    }
}
