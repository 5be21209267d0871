/*
 * Holds an optional id and name and parcels them as two strings.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable

data class SimpleEntity(val id: String? = null, val name: String? = null) : Parcelable {
    /**
     * Writes id, then name; readString gives back nulls, so no presence flags are needed.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SimpleEntity> {
        /**
         * LinkedStudentData also calls this directly, after reading its own presence flag.
         */
        override fun createFromParcel(parcel: Parcel): SimpleEntity {
            return SimpleEntity(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SimpleEntity?> {
            return arrayOfNulls(size)
        }
    }
}
