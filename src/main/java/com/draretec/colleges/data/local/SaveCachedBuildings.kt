/*
 * Writes a buildings JSON string under a key the caller chooses, replacing any value already
 * stored there.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun saveCachedBuildings(
    preferences: MutablePreferences,
    key: Preferences.Key<String>,
    buildingsJson: String
) {
    preferences[key] = buildingsJson
}
