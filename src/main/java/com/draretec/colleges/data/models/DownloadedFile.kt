package com.draretec.colleges.data.models

import java.util.Date

/**
 * A file in the app's download folders as the downloads tab lists it: size is already formatted,
 * formRelPath is the file's path under a form folder when it has one, lectureInfo is known only
 * for attendance records.
 */
data class DownloadedFile(
    val id: Int,
    val name: String,
    val displayName: String,
    val size: String,
    val date: Date,
    val type: FileType,
    val formRelPath: String?,
    val lectureInfo: LectureInfo? = null
) {
    /** When the file was saved (its last-modified time). */
    val downloadDate: Date get() = date
}
