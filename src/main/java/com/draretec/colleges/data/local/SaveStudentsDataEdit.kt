/*
 * Puts the given students JSON string into a preferences edit as is, without a timestamp.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun PreferencesManager.saveStudentsDataEdit(studentsJson: String, preferences: MutablePreferences) {
    preferences[PreferencesManager.STUDENTS_DATA_KEY] = studentsJson
}
