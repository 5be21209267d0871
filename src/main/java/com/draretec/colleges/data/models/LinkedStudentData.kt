/*
 * Models a linked student with optional details and nested university and department entities, and
 * makes it Parcelable by hand. writeToParcel and CREATOR.createFromParcel must keep the same field
 * order and the same 0/1 presence flags.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable

data class LinkedStudentData(
    val id: String,
    val name: String,
    val email: String?,
    val barcode: String?,
    val photo_url: String?,
    val relationship: String?,
    val is_primary: Boolean?,
    val university: SimpleEntity?,
    val department: SimpleEntity?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(barcode)
        parcel.writeString(photo_url)
        parcel.writeString(relationship)
        // A nullable Boolean is written as a presence flag, then the value: true gives 1,1, false
        // gives 1,0 and null gives only 0.
        if (is_primary == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (is_primary) 1 else 0)
        }
        // Each nested entity follows its presence flag inline, so the reader must call
        // SimpleEntity's creator on the same parcel.
        if (university == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            university.writeToParcel(parcel, flags)
        }
        if (department == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            department.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LinkedStudentData> {
        override fun createFromParcel(parcel: Parcel): LinkedStudentData {
            // Reads in write order; id and name are asserted non-null, so a null in either throws.
            return LinkedStudentData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else SimpleEntity.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else SimpleEntity.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<LinkedStudentData?> {
            return arrayOfNulls(size)
        }
    }
}
