/*
 * Holds one lecture slot as delivered by the server: Gson maps the snake_case JSON keys onto the
 * fields, and the item travels between Android components as a Parcelable. writeToParcel and
 * createFromParcel must handle the fields in exactly the same order, and nullable Ints are sent
 * with a leading presence flag. The helper methods derive display values. Session helpers parse
 * "yyyy-MM-dd HH:mm:ss" timestamps, and the time helpers turn formattedTime into a 12-hour form
 * with Arabic AM/PM markers.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// موديل المحاضرة مع دعم حالات الجلسات
data class ScheduleItem(
    val id: String,
    val weekday: Int,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("duration_minutes") val durationMinutes: Int,
    @SerializedName("is_done") val isDone: Boolean,
    @SerializedName("lecture_number") val lectureNumber: Int?,
    @SerializedName("room_name") val roomName: String?,
    @SerializedName("course_title") val courseTitle: String,
    @SerializedName("course_code") val courseCode: String,
    @SerializedName("stage_name") val stageName: String? = null,
    @SerializedName("section_name") val sectionName: String,
    @SerializedName("teacher_name") val teacherName: String?,
    @SerializedName("department_name") val departmentName: String,
    @SerializedName("course_id") val courseId: String? = null,
    @SerializedName("department_id") val departmentId: String? = null,
    @SerializedName("stage_id") val stageId: String? = null,
    @SerializedName("student_count") val studentCount: Int?,
    @SerializedName("formatted_time") val formattedTime: String,
    val shift: String?,

    @SerializedName("session_start_time") val sessionStartTime: String?,
    @SerializedName("session_end_time") val sessionEndTime: String?,
    val isSessionActive: Boolean = false,
    val isSessionEnded: Boolean = false
) : Parcelable {

    /**
     * Rebuilds the item by reading values in the same order writeToParcel wrote them. The !! reads
     * throw a NullPointerException if a null arrives where a non-null String field is expected. A
     * nullable Int is rebuilt by reading its flag first: 0 gives null, and any other value means
     * the next int is read as the value.
     */
    companion object CREATOR : Parcelable.Creator<ScheduleItem> {
        override fun createFromParcel(parcel: Parcel): ScheduleItem {
            return ScheduleItem(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ScheduleItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(weekday)
        parcel.writeString(startTime)
        parcel.writeInt(durationMinutes)
        parcel.writeInt(if (isDone) 1 else 0)
        // Presence flag. For example, lectureNumber 3 writes 1 and then 3, while null writes only
        // 0, so the reader must not read a second int in that case.
        if (lectureNumber == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(lectureNumber)
        }
        parcel.writeString(roomName)
        parcel.writeString(courseTitle)
        parcel.writeString(courseCode)
        parcel.writeString(stageName)
        parcel.writeString(sectionName)
        parcel.writeString(teacherName)
        parcel.writeString(departmentName)
        parcel.writeString(courseId)
        parcel.writeString(departmentId)
        parcel.writeString(stageId)
        if (studentCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(studentCount)
        }
        parcel.writeString(formattedTime)
        parcel.writeString(shift)
        parcel.writeString(sessionStartTime)
        parcel.writeString(sessionEndTime)
        parcel.writeInt(if (isSessionActive) 1 else 0)
        parcel.writeInt(if (isSessionEnded) 1 else 0)
    }

    // دالة لتنسيق وقت الجلسة
    fun formatSessionTime(): String? {
        // Both timestamps are needed. If either one is missing, there is no range to show.
        if (sessionStartTime == null || sessionEndTime == null) return null

        return try {
            // New formatter instances are made on every call, because SimpleDateFormat keeps
            // mutable state and is not thread-safe to share.
            val startFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val endFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val displayFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)

            val startDate = startFormat.parse(sessionStartTime)
            val endDate = endFormat.parse(sessionEndTime)

            // The result is two lines, start and then end, each shown as dd/MM/yyyy HH:mm with an
            // Arabic label.
            if (startDate != null && endDate != null) {
                "بدء: ${displayFormat.format(startDate)}\nانتهاء: ${displayFormat.format(endDate)}"
            } else {
                null
            }
        } catch (e: Exception) {
            // A timestamp that does not match the pattern throws ParseException. The error is
            // printed to standard output and null is returned.
            println("خطأ في تنسيق تاريخ الجلسة: ${e.message}")
            null
        }
    }

    // دالة للتحقق من أن الجلسة في نفس اليوم
    fun isTodaySession(): Boolean {
        if (sessionStartTime == null) return false

        return try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            // The session's start is compared with the current device date in the default time
            // zone.
            val sessionDate = format.parse(sessionStartTime) ?: return false

            val today = Date()
            val cal1 = Calendar.getInstance().apply { time = sessionDate }
            val cal2 = Calendar.getInstance().apply { time = today }

            // Both the day of the year and the year must match, so the same day in another year
            // does not count.
            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
        } catch (e: Exception) {
            println("خطأ في مقارنة التاريخ: ${e.message}")
            false
        }
    }

    // هل يجب إظهار المحاضرة حتى لو تمت (لدوام اليوم)
    fun shouldShowEvenIfCompleted(): Boolean {
        // True only for lectures marked done whose session started today.
        return isDone && isTodaySession()
    }

    // تنسيق الوقت بنظام 12 ساعة
    fun getFormattedTime12Hour(): String? {
        return try {
            // تحويل التنسيق الحالي (HH:MM - HH:MM) إلى 12 ساعة
            val times = formattedTime.split(" - ")
            // For example, "08:30 - 14:00" splits into two parts and becomes "8:30 ص - 2:00 م".
            if (times.size == 2) {
                val startTime = times[0].trim()
                val endTime = times[1].trim()
                "${convertTo12Hour(startTime)} - ${convertTo12Hour(endTime)}"
            } else {
                // With no " - " separator, the whole string is converted as one time.
                convertTo12Hour(formattedTime)
            }
        } catch (e: Exception) {
            println("خطأ في تحويل الوقت إلى نظام 12 ساعة: ${e.message}")
            formattedTime
        }
    }

    // دالة مساعدة للتحويل إلى 12 ساعة
    private fun convertTo12Hour(time: String): String {
        return try {
            val parts = time.trim().split(":")
            // Only a plain hour:minute value is converted. Anything else, such as "08:30:00" with
            // three parts, is returned trimmed and unchanged.
            if (parts.size == 2) {
                val hour = parts[0].toInt()
                val minute = parts[1]

                // Hour 0 becomes 12 with ص. Hour 12 stays 12 but gets م, and hours 13–23 lose 12.
                val hour12 = when {
                    hour == 0 -> 12
                    hour > 12 -> hour - 12
                    else -> hour
                }

                val ampm = if (hour < 12) "ص" else "م"
                "$hour12:$minute $ampm"
            } else {
                time.trim()
            }
        } catch (e: Exception) {
            // A non-numeric hour throws NumberFormatException, and the original untrimmed text is
            // returned.
            println("خطأ في تحويل الوقت: ${e.message}")
            time
        }
    }
}
