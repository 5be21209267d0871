/*
 * Empties every key in the given mutable preferences, whatever its type.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun clearAll(preferences: MutablePreferences) {
    preferences.clear()
}
