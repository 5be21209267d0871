/*
 * Subclasses Gson TypeToken to capture the List<CourseStatistics> type for deserializing.
 */
package com.draretec.colleges.data.local

import com.draretec.colleges.data.models.CourseStatistics
import com.google.gson.reflect.TypeToken

class SavedStudentStatisticsType : TypeToken<List<CourseStatistics>>() {
    }
