/*
 * Removes a preference known only by its name by building string, long, boolean and int keys with
 * that name and removing each in turn.
 */
package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Each removal sits in its own try block, so an exception from one attempt does not stop the
 * attempts after it, and the caller never sees an exception from these calls.
 */
suspend fun removeKey(preferences: MutablePreferences, key: String) {
    // The stored type of the key is unknown, so remove it under each supported type
    try { preferences.remove(stringPreferencesKey(key)) } catch (e: Exception) {}
    try { preferences.remove(longPreferencesKey(key)) } catch (e: Exception) {}
    try { preferences.remove(booleanPreferencesKey(key)) } catch (e: Exception) {}
    try { preferences.remove(intPreferencesKey(key)) } catch (e: Exception) {}
}
