/*
 * Holds a section's optional id and name and makes it Parcelable, so it can be passed inside
 * Android Intents or Bundles. Both strings are written and read back in the same order.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable

data class Section(
    val id: String?,
    val name: String?
) : Parcelable {
    /**
     * Reads id and then name, which is the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Section> {
        override fun createFromParcel(parcel: Parcel): Section = Section(parcel)
        override fun newArray(size: Int): Array<Section?> = arrayOfNulls(size)
    }
}
