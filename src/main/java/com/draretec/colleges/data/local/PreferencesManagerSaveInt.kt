/*
 * Sets an integer under the given key; a later write to the same key overwrites it, so the last
 * call wins.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Apply integer preference mutation */
internal fun applyInt(
    preferences: MutablePreferences,
    intKey: Preferences.Key<Int>,
    value: Int
) {
    preferences[intKey] = value
}
