/*
 * Deletes one boolean key from the preferences; other keys stay as they are.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun remove(
    preferences: MutablePreferences,
    booleanKey: Preferences.Key<Boolean>
) {
    preferences.remove(booleanKey)
}
