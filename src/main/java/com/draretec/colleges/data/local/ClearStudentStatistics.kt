/*
 * Removes the cached student statistics together with their timestamp, so neither is left without
 * the other.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun clearStudentStatistics(preferences: MutablePreferences) {
    preferences.remove(PreferencesManager.STUDENT_STATISTICS_KEY)
    preferences.remove(PreferencesManager.STUDENT_STATISTICS_TIMESTAMP_KEY)
}
