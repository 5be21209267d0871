/*
 * Drops the stored tabs JSON from the preferences, leaving every other key untouched.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun clearAvailableTabs(preferences: MutablePreferences) {
    preferences.remove(PreferencesManager.AVAILABLE_TABS_KEY)
}
