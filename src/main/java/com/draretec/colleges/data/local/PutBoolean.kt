/*
 * Writes a boolean under a key the caller supplies, replacing any value already stored there.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun putBoolean(
    preferences: MutablePreferences,
    booleanKey: Preferences.Key<Boolean>,
    value: Boolean
) {
    preferences[booleanKey] = value
}
