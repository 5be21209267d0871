/*
 * Carries one scanned student's attendance record between Android components by flattening it into
 * a Parcel and rebuilding it from one. A Parcel is read back by position, so writeToParcel and
 * createFromParcel must keep the same field order and types. A new field has to go in at the same
 * spot in both methods.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable

data class StudentAttendanceData(
    val name: String,
    val id: String,
    val rfid: String? = null,
    val status: String,
    val department: String,
    val section: String,
    val allSections: String,
    val sections: List<String>,
    val shift: String,
    val scannedAt: Long,
    val isExpelled: Boolean = false,
    val isAgainstUniform: Boolean = false,
    val qrData: String? = null,
    val qrSignature: String? = null
) : Parcelable {

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable mechanism looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<StudentAttendanceData> {
        /**
         * Required fields are forced with !!, so a parcel holding null where a non-null value was
         * expected throws NullPointerException. rfid, qrData and qrSignature are the only strings
         * read as nullable, and sections comes back as an ArrayList.
         */
        override fun createFromParcel(parcel: Parcel): StudentAttendanceData {
            return StudentAttendanceData(
                name = parcel.readString()!!,
                id = parcel.readString()!!,
                rfid = parcel.readString(),
                status = parcel.readString()!!,
                department = parcel.readString()!!,
                section = parcel.readString()!!,
                allSections = parcel.readString()!!,
                sections = parcel.createStringArrayList()!!,
                shift = parcel.readString()!!,
                scannedAt = parcel.readLong(),
                isExpelled = parcel.readInt() != 0,
                isAgainstUniform = parcel.readInt() != 0,
                qrData = parcel.readString(),
                qrSignature = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<StudentAttendanceData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(id)
        out.writeString(rfid)
        out.writeString(status)
        out.writeString(department)
        out.writeString(section)
        out.writeString(allSections)
        out.writeStringList(sections)
        out.writeString(shift)
        out.writeLong(scannedAt)
        // Each Boolean is written as an int, 1 for true and 0 for false. The reader treats any
        // nonzero int as true.
        out.writeInt(if (isExpelled) 1 else 0)
        out.writeInt(if (isAgainstUniform) 1 else 0)
        out.writeString(qrData)
        out.writeString(qrSignature)
    }
}
