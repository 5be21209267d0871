package com.draretec.colleges.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * Each removal has its own try, so one failing type still lets the remaining types be removed;
 * errors are discarded.
 */
suspend fun removeKey(preferences: MutablePreferences, key: String) {
    // The stored type of the key is unknown, so remove it under each supported type
    try { preferences.remove(PreferencesKeys.stringKey(key)) } catch (e: Exception) {}
    try { preferences.remove(PreferencesKeys.longKey(key)) } catch (e: Exception) {}
    try { preferences.remove(PreferencesKeys.booleanKey(key)) } catch (e: Exception) {}
    try { preferences.remove(PreferencesKeys.intKey(key)) } catch (e: Exception) {}
}
