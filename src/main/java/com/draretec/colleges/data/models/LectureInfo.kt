/*
 * Bundles one lecture's identifiers, course and section labels, counts and timestamps into a
 * single value.
 */
package com.draretec.colleges.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LectureInfo(
    val scheduleId: String,
    
    val courseName: String,
    
    val courseCode: String,
    
    val departmentName: String,
    
    val sectionName: String,
    
    val lectureNumber: String,
    
    val shift: String?,
    
    val sessionCount: Int,
    
    val studentCount: Int,
    
    val lastSessionDate: String,
    
    val createdAt: String
) : Parcelable
