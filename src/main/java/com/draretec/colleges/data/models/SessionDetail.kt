/*
 * Describes one session from a student's side as Gson parses it, and can be parceled to pass
 * between Android components. Each nullable boolean goes into the parcel as a presence int
 * followed by its value, so writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SessionDetail(
    @SerializedName("session_id") val sessionId: String,
    val date: String,
    val status: String,
    @SerializedName("is_present") val isPresent: Boolean,
    @SerializedName("section_name") val sectionName: String?,
    @SerializedName("is_expelled") val isExpelled: Boolean?,
    @SerializedName("is_against") val isAgainst: Boolean?
) : Parcelable {
    /**
     * isPresent is read as an int, where nonzero means true. For each nullable flag, a leading
     * zero yields null and no value int is read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sessionId)
        parcel.writeString(date)
        parcel.writeString(status)
        parcel.writeInt(if (isPresent) 1 else 0)
        parcel.writeString(sectionName)
        // For example, isExpelled true writes 1 then 1, false writes 1 then 0, and null writes a
        // single 0.
        if (isExpelled != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isExpelled) 1 else 0)
        } else parcel.writeInt(0)
        if (isAgainst != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isAgainst) 1 else 0)
        } else parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SessionDetail> {
        override fun createFromParcel(parcel: Parcel): SessionDetail {
            return SessionDetail(parcel)
        }

        override fun newArray(size: Int): Array<SessionDetail?> {
            return arrayOfNulls(size)
        }
    }
}
