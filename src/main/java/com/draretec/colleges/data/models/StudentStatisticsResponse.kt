/*
 * Carries the statistics request's result and makes it Parcelable so it can be passed through an
 * Android Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order: success as an int, then the list, then message and error.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class StudentStatisticsResponse(
    val success: Boolean,
    val data: List<CourseStatistics>? = null,
    val message: String? = null,
    val error: String? = null
) : Parcelable {
    // The list is stored as a presence flag, then its size, then each element
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { parcelableCreator<CourseStatistics>().createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        // A null list writes only the 0 flag, which keeps null distinct from an empty list,
        // written as 1 then size 0.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            for (statistics in data) {
                // Each element writes itself inline, and the constructor reads them back one at a
                // time with the CourseStatistics creator.
                statistics.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(message)
        parcel.writeString(error)
    }

    /**
     * Parcelable requires this creator to be named CREATOR; newArray returns an all-null array of
     * the requested size.
     */
    companion object CREATOR : Parcelable.Creator<StudentStatisticsResponse> {
        override fun createFromParcel(parcel: Parcel): StudentStatisticsResponse {
            return StudentStatisticsResponse(parcel)
        }

        override fun newArray(size: Int): Array<StudentStatisticsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
