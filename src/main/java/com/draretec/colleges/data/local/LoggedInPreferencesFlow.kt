/*
 * Turns a preferences flow into a Boolean flow; each collect subscribes upstream through
 * LoggedInPreferencesCollector, which emits the logged-in flag.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoggedInPreferencesFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(LoggedInPreferencesCollector(collector))
    }
}
