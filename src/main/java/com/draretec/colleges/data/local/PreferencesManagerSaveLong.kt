/*
 * Sets a long under the given key; a repeated write to that key replaces the old value.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Apply long preference mutation */
internal fun applyLong(
    preferences: MutablePreferences,
    longKey: Preferences.Key<Long>,
    value: Long
) {
    preferences[longKey] = value
}
