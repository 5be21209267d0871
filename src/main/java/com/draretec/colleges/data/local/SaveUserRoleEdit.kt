/*
 * Writes the role string into the given preferences edit, replacing any earlier value.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun PreferencesManager.saveUserRoleEdit(role: String, preferences: MutablePreferences) {
    preferences[PreferencesManager.USER_ROLE_KEY] = role
}
