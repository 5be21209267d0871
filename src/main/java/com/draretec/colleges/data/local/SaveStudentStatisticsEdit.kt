/*
 * Writes course statistics into a preferences edit as Gson JSON and stamps the same edit with the
 * current wall-clock time in milliseconds.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.draretec.colleges.data.models.CourseStatistics
import com.google.gson.Gson

internal fun PreferencesManager.saveStudentStatisticsEdit(statistics: List<CourseStatistics>, preferences: MutablePreferences) {
    val json = Gson().toJson(statistics)
    preferences[PreferencesManager.STUDENT_STATISTICS_KEY] = json
    preferences[PreferencesManager.STUDENT_STATISTICS_TIMESTAMP_KEY] = System.currentTimeMillis()
}
