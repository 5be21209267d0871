/*
 * Lists the file kinds, each with an icon name and a color name kept as plain strings, and parcels
 * a kind by its constant name.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable

// File Type enum for icons
enum class FileType(val icon: String, val color: String) : Parcelable {
    PDF("doc.fill", "red"),
    DOCUMENT("doc.text.fill", "blue"),
    PRESENTATION("doc.richtext.fill", "orange"),
    ARCHIVE("archivebox.fill", "purple"),
    IMAGE("photo.fill", "green"),
    ATTENDANCE_RECORD("person.2.fill", "indigo"),
    OTHER("doc.fill", "gray");
    
    override fun describeContents(): Int = 0
    
    /**
     * Writing only the name lets createFromParcel rebuild the constant through valueOf.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }
    
    class Creator : Parcelable.Creator<FileType> {
        override fun createFromParcel(parcel: Parcel): FileType {
            // Throws if the string is null or names no constant.
            return valueOf(parcel.readString()!!)
        }
        
        override fun newArray(size: Int): Array<FileType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FileType> = Creator()
    }
}
