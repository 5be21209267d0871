/*
 * Removes only the students data key; no timestamp key is cleared here.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun clearStudentsData(preferences: MutablePreferences) {
    preferences.remove(PreferencesManager.STUDENTS_DATA_KEY)
}
