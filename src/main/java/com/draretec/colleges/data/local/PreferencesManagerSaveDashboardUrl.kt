/*
 * Writes the dashboard URL under the fixed PreferencesManager key, replacing whatever was stored
 * before.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Apply dashboard URL preference mutation */
internal fun applyDashboardUrl(
    preferences: MutablePreferences,
    dashboardUrl: String
) {
    preferences[PreferencesManager.DASHBOARD_URL_KEY] = dashboardUrl
}
