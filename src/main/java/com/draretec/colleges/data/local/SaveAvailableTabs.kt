/*
 * Stores the tabs JSON under the available-tabs key, replacing any earlier value;
 * clearAvailableTabs removes that key again.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun saveAvailableTabs(preferences: MutablePreferences, tabsJson: String) {
    preferences[PreferencesManager.AVAILABLE_TABS_KEY] = tabsJson
}
