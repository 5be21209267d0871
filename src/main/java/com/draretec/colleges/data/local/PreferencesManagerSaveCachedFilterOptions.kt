/*
 * Stores a filter-options JSON string under a caller-chosen key, replacing any earlier value; the
 * text is stored as given, without parsing.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Apply cached filter options preference mutation */
internal fun applyCachedFilterOptions(
    preferences: MutablePreferences,
    key: Preferences.Key<String>,
    filterJson: String
) {
    preferences[key] = filterJson
}
