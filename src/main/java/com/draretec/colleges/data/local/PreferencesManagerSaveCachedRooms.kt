/*
 * Stores a rooms JSON string under a caller-supplied key, replacing any earlier value; the text is
 * not checked here.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Apply cached rooms preference mutation */
internal fun applyCachedRooms(
    preferences: MutablePreferences,
    key: Preferences.Key<String>,
    roomsJson: String
) {
    preferences[key] = roomsJson
}
