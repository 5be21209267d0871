/*
 * Caches a profile as Gson JSON and records the wall-clock write time in epoch milliseconds, so
 * the age of the cache can be judged.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.draretec.colleges.data.models.ProfileData
import com.google.gson.Gson

/** Apply profile data cache write and timestamp */
internal fun applyProfileData(
    preferences: MutablePreferences,
    profileData: ProfileData
) {
    val json = Gson().toJson(profileData)
    preferences[PreferencesManager.PROFILE_DATA_KEY] = json
    preferences[PreferencesManager.PROFILE_CACHE_TIMESTAMP_KEY] = System.currentTimeMillis()
}
