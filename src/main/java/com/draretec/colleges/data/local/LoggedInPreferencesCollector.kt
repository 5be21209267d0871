package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Maps each preferences snapshot to the logged-in flag, defaulting to false when unset.
class LoggedInPreferencesCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    /**
     * Emits once per upstream snapshot, so changes to unrelated preferences repeat the same value.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferencesManager.IS_LOGGED_IN_KEY] ?: false)
    }
}
