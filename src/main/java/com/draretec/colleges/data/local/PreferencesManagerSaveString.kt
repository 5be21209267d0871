/*
 * Sets a string under any caller-chosen key, replacing the previous value; it applies no trimming
 * or checks.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Apply string preference mutation */
internal fun applyString(
    preferences: MutablePreferences,
    stringKey: Preferences.Key<String>,
    value: String
) {
    preferences[stringKey] = value
}
