/*
 * Caches schedule JSON with its write time in epoch milliseconds and the showCompleted flag, all
 * in one mutation.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Apply schedule cache preference mutation */
internal fun applyScheduleData(
    preferences: MutablePreferences,
    scheduleJson: String,
    showCompleted: Boolean
) {
    preferences[PreferencesManager.SCHEDULE_DATA_KEY] = scheduleJson
    preferences[PreferencesManager.SCHEDULE_CACHE_TIMESTAMP_KEY] = System.currentTimeMillis()
    // Storing the flag next to the data shows which completed-items setting the cached JSON was
    // saved with.
    preferences[PreferencesManager.SCHEDULE_SHOW_COMPLETED_KEY] = showCompleted
}
