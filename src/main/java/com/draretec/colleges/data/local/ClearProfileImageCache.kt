/*
 * Removes the cached profile image and its timestamp together, so neither is left without the
 * other.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun clearProfileImageCache(preferences: MutablePreferences) {
    preferences.remove(PreferencesManager.PROFILE_IMAGE_CACHE_KEY)
    preferences.remove(PreferencesManager.PROFILE_IMAGE_CACHE_TIMESTAMP_KEY)
}
