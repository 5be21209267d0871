/*
 * Holds one library stage read from JSON, with Gson mapping the snake_case department keys, and
 * writes its own Parcelable code so it can travel in a Parcel.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LibraryStage(
    val id: String,
    val name: String,
    @SerializedName("department_id") val departmentId: String,
    @SerializedName("department_name") val departmentName: String? = null
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; only departmentName may be null,
     * and the other three throw via !! if null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    )
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id); out.writeString(name)
        out.writeString(departmentId); out.writeString(departmentName)
    }
    override fun describeContents() = 0
    companion object { @JvmField val CREATOR = object : Parcelable.Creator<LibraryStage> {
        override fun createFromParcel(input: Parcel) = LibraryStage(input)
        override fun newArray(size: Int) = arrayOfNulls<LibraryStage>(size)
    } }
}
