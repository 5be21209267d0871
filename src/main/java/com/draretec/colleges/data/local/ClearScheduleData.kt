/*
 * Removes the cached schedule data and its cache timestamp from the given mutable preferences.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun clearScheduleData(preferences: MutablePreferences) {
    preferences.remove(PreferencesManager.SCHEDULE_DATA_KEY)
    preferences.remove(PreferencesManager.SCHEDULE_CACHE_TIMESTAMP_KEY)
    // The show-completed flag is cleared as well, so a later schedule save starts without it.
    preferences.remove(PreferencesManager.SCHEDULE_SHOW_COMPLETED_KEY)
}
