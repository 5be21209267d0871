/*
 * Carries one recorded attendance sheet for a scheduled lecture between Android components as a
 * Parcelable. The secondary constructor reads fields in exactly the order writeToParcel writes
 * them. The student list is stored as a count followed by each entry, inlined through
 * StudentAttendanceData's own parcel methods, and dates travel as Serializable objects.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class AttendanceRecord(
    val scheduleId: String,
    val courseName: String,
    val courseCode: String,
    val departmentName: String,
    val lectureNumber: String,
    val sectionName: String,
    val date: Date,
    val studentsData: List<StudentAttendanceData>,
    val teacherName: String,
    val shift: String?,
    val totalStudents: Int,
    val recordedAt: Date
) : Parcelable {
    /**
     * Each read must match writeToParcel position for position, because swapping two reads shifts
     * every later field. The !! calls throw if a required string comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readSerializable() as Date,
        // Count followed by each element written without a presence marker
        List(parcel.readInt()) { StudentAttendanceData.CREATOR.createFromParcel(parcel) },
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readSerializable() as Date
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(scheduleId)
        parcel.writeString(courseName)
        parcel.writeString(courseCode)
        parcel.writeString(departmentName)
        parcel.writeString(lectureNumber)
        parcel.writeString(sectionName)
        parcel.writeSerializable(date)
        // The size goes first so the reader's List(n) knows how many entries follow; for example,
        // 3 students write 3 and then three entries.
        parcel.writeInt(studentsData.size)
        for (data in studentsData) {
            data.writeToParcel(parcel, flags)
        }
        parcel.writeString(teacherName)
        // shift is the only nullable string, so its read has no !! and a null value survives the
        // round trip.
        parcel.writeString(shift)
        parcel.writeInt(totalStudents)
        parcel.writeSerializable(recordedAt)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<AttendanceRecord> {
        override fun createFromParcel(parcel: Parcel): AttendanceRecord = AttendanceRecord(parcel)
        override fun newArray(size: Int): Array<AttendanceRecord?> = arrayOfNulls(size)
    }
}
