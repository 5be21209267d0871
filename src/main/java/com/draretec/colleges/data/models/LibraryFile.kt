/*
 * Holds one library file entry as Gson parses it from JSON through the SerializedName keys. It
 * adds display helpers for size and category, plus hand-written Parcelable support so the entry
 * can be passed between Android components. The parcel constructor must read fields in exactly the
 * order writeToParcel writes them. The nullable fileSize and relatedFiles values are each preceded
 * by an int flag: 1 when present, 0 when null. relatedFiles holds further LibraryFile values,
 * which are written and read recursively.
 */
package com.draretec.colleges.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LibraryFile(
    val id: String,
    val title: String,
    @SerializedName("file_name") val fileName: String,
    @SerializedName("file_path") val filePath: String,
    @SerializedName("file_size") val fileSize: Long?,
    @SerializedName("file_type") val fileType: String?,
    @SerializedName("mime_type") val mimeType: String?,
    @SerializedName("file_category") val fileCategory: String, // lecture, sheet, exam, book, lab, solutions, questions, handout, other
    val description: String?,
    @SerializedName("download_count") val downloadCount: Int,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("department_name") val departmentName: String?,
    @SerializedName("stage_name") val stageName: String?,
    @SerializedName("course_title") val courseTitle: String?,
    @SerializedName("course_code") val courseCode: String?,
    @SerializedName("uploaded_by_name") val uploadedByName: String?,
    @SerializedName("parent_file_id") val parentFileId: String?,
    @SerializedName("related_files") val relatedFiles: List<LibraryFile>? = null
) : Parcelable {
    // Helper function to format file size
    fun getFormattedFileSize(): String {
        // A null size yields a fixed Arabic label instead of a number.
        if (fileSize == null) return "غير معروف"
        
        // Units are binary: 1536 bytes gives kb 1.5 and mb about 0.0015, so the KB branch prints
        // "1.50 KB".
        val kb = fileSize / 1024.0
        val mb = kb / 1024.0
        
        return when {
            // String.format uses the device's default locale, so the decimal separator can differ
            // between devices.
            mb >= 1 -> String.format("%.2f MB", mb)
            kb >= 1 -> String.format("%.2f KB", kb)
            else -> "$fileSize bytes"
        }
    }
    
    fun getCategoryDisplayName(): String {
        // An unrecognised category falls through to else and is shown as its raw value.
        return when (fileCategory) {
            "lecture" -> "محاضرة"
            "sheet" -> "شيت"
            "exam" -> "اختبار"
            "book" -> "كتاب"
            "lab" -> "مختبر"
            "solutions" -> "حلول"
            "questions" -> "أسئلة"
            "handout" -> "ملزمة"
            "other" -> "أخرى"
            else -> fileCategory
        }
    }

    /**
     * The !! reads match the non-null types of id, title, fileName, filePath, fileCategory and
     * createdAt, so those must never be written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else ArrayList<LibraryFile>().apply {
            // Reads the count written after the presence flag, then builds each related file with
            // this same constructor, so nested lists are consumed depth-first.
            repeat(parcel.readInt()) {
                add(LibraryFile(parcel))
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(fileName)
        parcel.writeString(filePath)
        // Writes flag 1 followed by the long, or flag 0 alone for null, matching the readInt check
        // in the parcel constructor.
        if (fileSize != null) {
            parcel.writeInt(1)
            parcel.writeLong(fileSize)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(fileType)
        parcel.writeString(mimeType)
        parcel.writeString(fileCategory)
        parcel.writeString(description)
        parcel.writeInt(downloadCount)
        parcel.writeString(createdAt)
        parcel.writeString(departmentName)
        parcel.writeString(stageName)
        parcel.writeString(courseTitle)
        parcel.writeString(courseCode)
        parcel.writeString(uploadedByName)
        parcel.writeString(parentFileId)
        // With two related files the layout is 1, then 2, then each file's full field sequence in
        // turn.
        if (relatedFiles != null) {
            parcel.writeInt(1)
            parcel.writeInt(relatedFiles.size)
            relatedFiles.forEach { it.writeToParcel(parcel, flags) }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR because the Android framework looks for a static CREATOR
     * field to rebuild parcelled objects.
     */
    companion object CREATOR : Parcelable.Creator<LibraryFile> {
        override fun createFromParcel(parcel: Parcel): LibraryFile = LibraryFile(parcel)
        override fun newArray(size: Int): Array<LibraryFile?> = arrayOfNulls(size)
    }
}
