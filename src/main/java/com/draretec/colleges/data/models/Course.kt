/*
 * Holds a course whose JSON title key fills name, and implements Parcelable by hand so it can be
 * written to and rebuilt from an Android Parcel.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Course(
    val id: String?,
    @SerializedName("title")
    val name: String?,
    val code: String?
) : Parcelable {
    /**
     * Fields go out in the order id, name, code, and createFromParcel reads them back in that
     * order; reordering either side swaps values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Android requires on a
     * Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<Course> {
        override fun createFromParcel(parcel: Parcel): Course {
            return Course(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Course?> {
            return arrayOfNulls(size)
        }
    }
}
