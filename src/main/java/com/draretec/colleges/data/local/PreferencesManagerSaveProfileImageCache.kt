/*
 * Caches image data as a string and stamps it with the current epoch-millisecond time, with both
 * keys set in the same mutation.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Apply profile image cache preference mutation */
internal fun applyProfileImageCache(
    preferences: MutablePreferences,
    imageData: String
) {
    preferences[PreferencesManager.PROFILE_IMAGE_CACHE_KEY] = imageData
    preferences[PreferencesManager.PROFILE_IMAGE_CACHE_TIMESTAMP_KEY] = System.currentTimeMillis()
}
