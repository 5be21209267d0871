/*
 * Holds the state of the attendance session for one schedule as a Parcelable, written and read
 * back in the same field order. Flags travel as ints, and both times may be null.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class AttendanceSession(
    val scheduleId: String,
    val isActive: Boolean,
    val startTime: Date?,
    val endTime: Date?,
    val hasEnded: Boolean = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readSerializable() as Date?,
        parcel.readSerializable() as Date?,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(scheduleId)
        // Booleans are stored as 1 or 0 and read back with != 0, so any nonzero int decodes as
        // true.
        parcel.writeInt(if (isActive) 1 else 0)
        // A null time is written as null and read back as null through the Date? cast.
        parcel.writeSerializable(startTime)
        parcel.writeSerializable(endTime)
        parcel.writeInt(if (hasEnded) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AttendanceSession> {
        override fun createFromParcel(parcel: Parcel): AttendanceSession = AttendanceSession(parcel)
        override fun newArray(size: Int): Array<AttendanceSession?> = arrayOfNulls(size)
    }
}
