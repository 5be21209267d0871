/*
 * Holds a university's id and name, and writes its own Parcelable code so the record can pass
 * through a Parcel.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable

data class LibraryUniversity(
    val id: String,
    val name: String
) : Parcelable {
    /**
     * Reads id then name, matching the order writeToParcel uses; a null string throws via !!.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)
    override fun writeToParcel(out: Parcel, flags: Int) { out.writeString(id); out.writeString(name) }
    override fun describeContents() = 0
    companion object { @JvmField val CREATOR = object : Parcelable.Creator<LibraryUniversity> {
        override fun createFromParcel(input: Parcel) = LibraryUniversity(input)
        override fun newArray(size: Int) = arrayOfNulls<LibraryUniversity>(size)
    } }
}
