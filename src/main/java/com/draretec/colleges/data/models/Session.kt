/*
 * Models one lecture session that Gson decodes from JSON through the SerializedName keys and that
 * Android components pass around as a Parcelable. The display getters turn lectureType into an
 * Arabic label and reformat the startTime and endTime strings, falling back to the raw startTime
 * whenever parsing fails. The parcel constructor and writeToParcel must keep the same field order
 * and the same flag scheme for the nullable Int fields.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Only id, startTime, endTime, totalStudents and status are non-null. The plural id fields, shift
 * and both counts default to null when Kotlin code leaves them out.
 */
data class Session(
    val id: String,
    @SerializedName("course_name")   val courseName: String?,
    @SerializedName("course_id")      val courseId: String?,
    @SerializedName("section_name")   val sectionName: String?,
    @SerializedName("section_ids")    val sectionIds: String? = null,
    @SerializedName("department_name") val departmentName: String?,
    @SerializedName("department_id")   val departmentId: String?,
    @SerializedName("department_ids")  val departmentIds: String? = null,
    @SerializedName("stage_name")     val stageName: String?,
    @SerializedName("stage_id")       val stageId: String?,
    @SerializedName("stage_ids")      val stageIds: String? = null,
    @SerializedName("lecture_type")   val lectureType: String?,
    @SerializedName("lecture_number") val lectureNumber: Int?,
    @SerializedName("shift")          val shift: String? = null,
    @SerializedName("start_time")     val startTime: String,
    @SerializedName("end_time")       val endTime: String,
    @SerializedName("total_students") val totalStudents: Int,
    // الإحصائيات
    @SerializedName("present_count")  val presentCount: Int? = null,
    @SerializedName("absent_count")   val absentCount: Int? = null,
    val status: String = "closed"
) : Parcelable {

    /**
     * Any value other than the two known keys, null included, gives the unspecified label.
     */
    val lectureTypeText: String
        get() = when (lectureType) {
            "theoretical" -> "نظري"
            "practical"   -> "عملي"
            else          -> "غير محدد"
        }

    /**
     * Both times are parsed with the pattern yyyy-MM-dd HH:mm:ss. A start at 09:30:00 ending at
     * 11:00:00 gives the start's date as dd/MM/yyyy, a newline, then 09:30 - 11:00.
     */
    val formattedDateTime: String
        get() {
            return try {
                // A null parse result returns the raw startTime early, and a string that cannot be
                // parsed throws into the catch, which returns the same value.
                val startDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(startTime) ?: return startTime
                // Even when only endTime fails, the fallback is startTime.
                val endDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(endTime) ?: return startTime
                
                val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                
                val timeFormat = SimpleDateFormat("HH:mm", Locale.US)

                // The date comes from the start only, so an end on a later day still shows the
                // start's date.
                val dateStr = dateFormat.format(startDate)
                val startTimeStr = timeFormat.format(startDate)
                val endTimeStr = timeFormat.format(endDate)
                
                "$dateStr\n$startTimeStr - $endTimeStr"
            } catch (e: Exception) {
                startTime
            }
        }

    /**
     * Gives only the date line of formattedDateTime, with the same startTime fallback.
     */
    val formattedDate: String
        get() {
            return try {
                val startDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(startTime) ?: return startTime
                SimpleDateFormat("dd/MM/yyyy", Locale.US).format(startDate)
            } catch (e: Exception) {
                startTime
            }
        }

    /**
     * Gives only the time range of formattedDateTime. Formatters are built fresh on each access,
     * so calls share no instance.
     */
    val formattedTime: String
        get() {
            return try {
                val startDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(startTime) ?: return startTime
                val endDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(endTime) ?: return startTime
                
                val timeFormat = SimpleDateFormat("HH:mm", Locale.US)
                "${timeFormat.format(startDate)} - ${timeFormat.format(endDate)}"
            } catch (e: Exception) {
                startTime
            }
        }

    /**
     * Reads values in exactly the order writeToParcel writes them. Each nullable Int is a flag
     * int, 0 meaning null, followed by the value only when the flag is nonzero. Reading one slot
     * out of order shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(courseName)
        parcel.writeString(courseId)
        parcel.writeString(sectionName)
        parcel.writeString(sectionIds)
        parcel.writeString(departmentName)
        parcel.writeString(departmentId)
        parcel.writeString(departmentIds)
        parcel.writeString(stageName)
        parcel.writeString(stageId)
        parcel.writeString(stageIds)
        parcel.writeString(lectureType)
        // A present value writes two ints, flag 1 and then the number, while null writes only the
        // 0 flag.
        if (lectureNumber == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(lectureNumber)
        }
        parcel.writeString(shift)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        // totalStudents is non-null and is written without a flag, matching the plain readInt in
        // the constructor.
        parcel.writeInt(totalStudents)
        if (presentCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(presentCount)
        }
        if (absentCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(absentCount)
        }
        // status is written last, and its non-null value backs the final !! read.
        parcel.writeString(status)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Session> {
        override fun createFromParcel(parcel: Parcel): Session = Session(parcel)
        override fun newArray(size: Int): Array<Session?> = arrayOfNulls(size)
    }
}
