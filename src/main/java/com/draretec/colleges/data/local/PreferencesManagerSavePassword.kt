/*
 * Writes the password string, unchanged, under the fixed PreferencesManager key, replacing any
 * earlier one.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Apply saved password preference mutation */
internal fun applyPassword(
    preferences: MutablePreferences,
    password: String
) {
    preferences[PreferencesManager.PASSWORD_KEY] = password
}
