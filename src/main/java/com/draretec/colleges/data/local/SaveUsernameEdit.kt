/*
 * Writes the username into the given preferences edit, replacing any earlier value.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun PreferencesManager.saveUsernameEdit(username: String, preferences: MutablePreferences) {
    preferences[PreferencesManager.USERNAME_KEY] = username
}
