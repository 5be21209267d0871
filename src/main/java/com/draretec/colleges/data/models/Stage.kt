/*
 * Pairs a stage id with its name, both nullable, and parcels them by writing and reading the two
 * strings in the same order, id then name.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable

data class Stage(val id: String?, val name: String?) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0
    companion object CREATOR : Parcelable.Creator<Stage> {
        override fun createFromParcel(parcel: Parcel): Stage = Stage(parcel)
        override fun newArray(size: Int): Array<Stage?> = arrayOfNulls(size)
    }
}
