package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Apply session id and login state preference mutation */
internal fun applySessionId(
    preferences: MutablePreferences,
    sessionId: String
) {
    preferences[PreferencesManager.SESSION_ID_KEY] = sessionId
    preferences[PreferencesManager.IS_LOGGED_IN_KEY] = true
}
