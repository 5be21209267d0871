/*
 * Removes the cached profile data together with its cache timestamp, so neither is left behind
 * without the other.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun clearProfileData(preferences: MutablePreferences) {
    preferences.remove(PreferencesManager.PROFILE_DATA_KEY)
    preferences.remove(PreferencesManager.PROFILE_CACHE_TIMESTAMP_KEY)
}
