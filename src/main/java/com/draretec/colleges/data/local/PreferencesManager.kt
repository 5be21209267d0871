/*
 * Keeps the app's login session, saved credentials and several JSON caches in one Jetpack
 * DataStore preferences file, shared by every caller through a single injected instance. Each save
 * method runs one atomic dataStore.edit. Most getters read the current snapshot with data.first()
 * and turn any exception into a fallback such as null, 0L, false, an empty list or an empty
 * string. Savers for the profile, schedule, profile image and statistics caches store
 * System.currentTimeMillis() in the same edit as the data, so callers can judge its age; only the
 * profile image has a built-in age check here. Generic typed methods store values under
 * caller-chosen names in the same file, beside the fixed keys.
 */
package com.draretec.colleges.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.draretec.colleges.data.models.CourseStatistics
import com.draretec.colleges.data.models.ProfileData
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.models.StudentsResponse
import com.draretec.colleges.utils.EncryptionUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate gives one DataStore per process for the file
 * "colleges_preferences". DataStore forbids two active instances on the same file, so it sits at
 * top level rather than being created per object.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "colleges_preferences")

/**
 * Injected with the application context, so the store is not tied to any one screen. The singleton
 * scope means every injection site shares isLoggedIn and sees the same edits.
 */
@Singleton
class PreferencesManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    private val dataStore: DataStore<Preferences> = context.dataStore
    
    // Stored values are found by these key names, so renaming one leaves values written under the
    // old name unreachable rather than migrated.
    companion object {
        internal val SESSION_ID_KEY = stringPreferencesKey("session_id")
        internal val DASHBOARD_URL_KEY = stringPreferencesKey("dashboard_url")
        internal val USERNAME_KEY = stringPreferencesKey("username")
        internal val PASSWORD_KEY = stringPreferencesKey("password")
        internal val IS_LOGGED_IN_KEY = booleanPreferencesKey("is_logged_in")
        internal val USER_ROLE_KEY = stringPreferencesKey("user_role")
        internal val PROFILE_DATA_KEY = stringPreferencesKey("profile_data")
        internal val PROFILE_CACHE_TIMESTAMP_KEY = longPreferencesKey("profile_cache_timestamp")
        internal val STUDENTS_DATA_KEY = stringPreferencesKey("students_data")
        internal val SCHEDULE_DATA_KEY = stringPreferencesKey("schedule_data")
        internal val SCHEDULE_CACHE_TIMESTAMP_KEY = longPreferencesKey("schedule_cache_timestamp")
        internal val SCHEDULE_SHOW_COMPLETED_KEY = booleanPreferencesKey("schedule_show_completed")
        internal val AVAILABLE_TABS_KEY = stringPreferencesKey("available_tabs")
        internal val PROFILE_IMAGE_CACHE_KEY = stringPreferencesKey("profile_image_cache")
        internal val PROFILE_IMAGE_CACHE_TIMESTAMP_KEY = longPreferencesKey("profile_image_cache_timestamp")
        internal val STUDENT_STATISTICS_KEY = stringPreferencesKey("student_statistics")
        internal val STUDENT_STATISTICS_TIMESTAMP_KEY = longPreferencesKey("student_statistics_timestamp")
    }
    
    // Writes the session id and the logged-in flag in one transaction, so an isLoggedIn collector
    // never sees true without a session id. Within this class, only clearAll brings the flag back
    // to false.
    suspend fun saveSessionId(sessionId: String) {
        dataStore.edit { preferences ->
            preferences[SESSION_ID_KEY] = sessionId
            preferences[IS_LOGGED_IN_KEY] = true
        }
    }
    
    suspend fun saveDashboardUrl(dashboardUrl: String) {
        dataStore.edit { preferences ->
            preferences[DASHBOARD_URL_KEY] = dashboardUrl
        }
    }
    
    suspend fun saveUsername(username: String) {
        dataStore.edit { preferences ->
            preferences[USERNAME_KEY] = username
        }
    }
    
    /** Kept encrypted with the app's local key, which backups leave out; not saved if that fails. */
    suspend fun savePassword(password: String) {
        // When encryption returns null the method exits before editing, so any previously stored
        // password stays in place.
        val encrypted = EncryptionUtils.encrypt(context, password) ?: return
        dataStore.edit { preferences ->
            preferences[PASSWORD_KEY] = encrypted
        }
    }
    
    suspend fun saveUserRole(role: String) {
        dataStore.edit { preferences ->
            preferences[USER_ROLE_KEY] = role
        }
    }
    
    // A missing key and a failed read both give null here, so callers cannot tell an empty store
    // from a read error. The other single-value getters follow the same pattern.
    suspend fun getSessionId(): String? {
        return try {
            dataStore.data.first()[SESSION_ID_KEY]
        } catch (e: Exception) {
            null
        }
    }
    
    suspend fun getDashboardUrl(): String? {
        return try {
            dataStore.data.first()[DASHBOARD_URL_KEY]
        } catch (e: Exception) {
            null
        }
    }
    
    suspend fun getUsername(): String? {
        return try {
            dataStore.data.first()[USERNAME_KEY]
        } catch (e: Exception) {
            null
        }
    }
    
    // Returns null when no password is stored or the read throws; a stored value that decrypts is
    // returned as plain text.
    suspend fun getPassword(): String? {
        return try {
            // A password saved in plain text by an earlier version is read as it is.
            dataStore.data.first()[PASSWORD_KEY]?.let { EncryptionUtils.decrypt(context, it) ?: it }
        } catch (e: Exception) {
            null
        }
    }
    
    suspend fun getUserRole(): String? {
        return try {
            dataStore.data.first()[USER_ROLE_KEY]
        } catch (e: Exception) {
            null
        }
    }
    
    // Emits again after every edit to the store, not only after login changes, and gives false
    // when the flag is absent, for example after clearAll. Unlike the getters it has no catch, so
    // a read error reaches the collector.
    val isLoggedIn: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[IS_LOGGED_IN_KEY] ?: false
    }
    
    // Serializes with a fresh Gson and stamps the time in the same edit, so the timestamp always
    // belongs to the JSON beside it.
    suspend fun saveProfileData(profileData: ProfileData) {
        dataStore.edit { preferences ->
            preferences[PROFILE_DATA_KEY] = Gson().toJson(profileData)
            preferences[PROFILE_CACHE_TIMESTAMP_KEY] = System.currentTimeMillis()
        }
    }
    
    suspend fun getCachedProfileData(): ProfileData? {
        return try {
            val profileDataJson = dataStore.data.first()[PROFILE_DATA_KEY]
            if (profileDataJson != null) {
                // Malformed or outdated JSON makes Gson throw, and the catch below turns that into
                // null, the same result as an empty cache.
                Gson().fromJson(profileDataJson, ProfileData::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
    
    // 0L means never saved. Measured against the current time, that reads as an age of decades, so
    // any freshness check treats it as stale.
    suspend fun getProfileCacheTimestamp(): Long {
        return try {
            dataStore.data.first()[PROFILE_CACHE_TIMESTAMP_KEY] ?: 0L
        } catch (e: Exception) {
            0L
        }
    }
    
    // Unlike the timestamped caches, this one stores no save time, so its age cannot be checked.
    suspend fun saveStudentsData(studentsJson: String) {
        dataStore.edit { preferences ->
            preferences[STUDENTS_DATA_KEY] = studentsJson
        }
    }
    
    suspend fun getCachedStudentsData(): String? {
        return try {
            dataStore.data.first()[STUDENTS_DATA_KEY]
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The cached students in whichever shape was written last: a StudentsResponse
     * (ScheduleRepository) or a bare list (StudentRepository). Null when nothing is cached;
     * unreadable data gives an empty list.
     */
    suspend fun getCachedStudents(): List<Student>? = getCachedStudentsData()?.let { json ->
        runCatching { Gson().fromJson(json, StudentsResponse::class.java).data }
            .recoverCatching { Gson().fromJson(json, Array<Student>::class.java).toList() }.getOrNull().orEmpty()
    }
    
    suspend fun clearStudentsData() {
        dataStore.edit { preferences ->
            preferences.remove(STUDENTS_DATA_KEY)
        }
    }
    
    // Removes every entry, including the session, the encrypted password, the per-building room
    // keys and any generic key. This also makes isLoggedIn emit false.
    suspend fun clearAll() {
        dataStore.edit { preferences ->
            preferences.clear()
        }
    }
    
    // The showCompleted flag is written with the schedule JSON, so the cached data and the filter
    // it was fetched with change together. It defaults to false, matching the fallback of
    // getCachedShowCompleted.
    suspend fun saveScheduleData(scheduleJson: String, showCompleted: Boolean = false) {
        dataStore.edit { preferences ->
            preferences[SCHEDULE_DATA_KEY] = scheduleJson
            preferences[SCHEDULE_CACHE_TIMESTAMP_KEY] = System.currentTimeMillis()
            preferences[SCHEDULE_SHOW_COMPLETED_KEY] = showCompleted
        }
    }
    
    suspend fun getCachedScheduleData(): String? {
        return try {
            dataStore.data.first()[SCHEDULE_DATA_KEY]
        } catch (e: Exception) {
            null
        }
    }
    
    suspend fun getScheduleCacheTimestamp(): Long {
        return try {
            dataStore.data.first()[SCHEDULE_CACHE_TIMESTAMP_KEY] ?: 0L
        } catch (e: Exception) {
            0L
        }
    }
    
    suspend fun getCachedShowCompleted(): Boolean {
        return try {
            dataStore.data.first()[SCHEDULE_SHOW_COMPLETED_KEY] ?: false
        } catch (e: Exception) {
            false
        }
    }
    
    // Removes all three schedule entries in one edit, so the timestamp and flag never outlive
    // their data.
    suspend fun clearScheduleData() {
        dataStore.edit { preferences ->
            preferences.remove(SCHEDULE_DATA_KEY)
            preferences.remove(SCHEDULE_CACHE_TIMESTAMP_KEY)
            preferences.remove(SCHEDULE_SHOW_COMPLETED_KEY)
        }
    }
    
    // Генерические методы для сохранения любых данных
    suspend fun putBoolean(key: String, value: Boolean) {
        // Key names come from the caller and share the file with the fixed keys above.
        val preferencesKey = booleanPreferencesKey(key)
        dataStore.edit { preferences ->
            preferences[preferencesKey] = value
        }
    }
    
    suspend fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return try {
            val preferencesKey = booleanPreferencesKey(key)
            dataStore.data.first()[preferencesKey] ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }
    
    // Builds only a boolean key for the name; removeKey below also builds string, long and int
    // keys for it.
    suspend fun remove(key: String) {
        val preferencesKey = booleanPreferencesKey(key)
        dataStore.edit { preferences ->
            preferences.remove(preferencesKey)
        }
    }
    
    suspend fun saveString(key: String, value: String) {
        val preferencesKey = stringPreferencesKey(key)
        dataStore.edit { preferences ->
            preferences[preferencesKey] = value
        }
    }
    
    // Returns "" both when the name is absent and when the read fails, so an empty stored string
    // and a missing one look alike.
    suspend fun getString(key: String): String {
        return try {
            val preferencesKey = stringPreferencesKey(key)
            dataStore.data.first()[preferencesKey] ?: ""
        } catch (e: Exception) {
            ""
        }
    }
    
    suspend fun saveLong(key: String, value: Long) {
        val preferencesKey = longPreferencesKey(key)
        dataStore.edit { preferences ->
            preferences[preferencesKey] = value
        }
    }
    
    suspend fun getLong(key: String, defaultValue: Long = 0L): Long {
        return try {
            val preferencesKey = longPreferencesKey(key)
            dataStore.data.first()[preferencesKey] ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }
    
    suspend fun saveInt(key: String, value: Int) {
        val preferencesKey = intPreferencesKey(key)
        dataStore.edit { preferences ->
            preferences[preferencesKey] = value
        }
    }
    
    suspend fun getInt(key: String, defaultValue: Int = 0): Int {
        return try {
            val preferencesKey = intPreferencesKey(key)
            dataStore.data.first()[preferencesKey] ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }
    
    // Removes the name through every typed key builder the generic savers use, so the entry goes
    // whichever of putBoolean, saveString, saveLong or saveInt wrote it.
    suspend fun removeKey(key: String) {
        dataStore.edit { preferences ->
            preferences.remove(booleanPreferencesKey(key))
            preferences.remove(stringPreferencesKey(key))
            preferences.remove(longPreferencesKey(key))
            preferences.remove(intPreferencesKey(key))
        }
    }
    
    // Методы для работы со списком доступных табов
    suspend fun saveAvailableTabs(tabsJson: String) {
        dataStore.edit { preferences ->
            preferences[AVAILABLE_TABS_KEY] = tabsJson
        }
    }
    
    suspend fun getAvailableTabs(): String? {
        return try {
            dataStore.data.first()[AVAILABLE_TABS_KEY]
        } catch (e: Exception) {
            null
        }
    }
    
    suspend fun clearAvailableTabs() {
        dataStore.edit { preferences ->
            preferences.remove(AVAILABLE_TABS_KEY)
        }
    }
    
    // Методы для очистки данных профиля
    suspend fun clearProfileData() {
        // Only the JSON is removed and PROFILE_CACHE_TIMESTAMP_KEY stays. getProfileCacheTimestamp
        // can then still return a nonzero time while getCachedProfileData returns null.
        dataStore.edit { preferences ->
            preferences.remove(PROFILE_DATA_KEY)
        }
    }
    
    // Методы для кэширования фотографии профиля
    suspend fun saveProfileImageCache(imageData: String) {
        // imageData is stored as one string exactly as given, with the save time in the same edit.
        dataStore.edit { preferences ->
            preferences[PROFILE_IMAGE_CACHE_KEY] = imageData
            preferences[PROFILE_IMAGE_CACHE_TIMESTAMP_KEY] = System.currentTimeMillis()
        }
    }
    
    suspend fun getProfileImageCache(): String? {
        return try {
            dataStore.data.first()[PROFILE_IMAGE_CACHE_KEY]
        } catch (e: Exception) {
            null
        }
    }
    
    suspend fun getProfileImageCacheTimestamp(): Long {
        return try {
            dataStore.data.first()[PROFILE_IMAGE_CACHE_TIMESTAMP_KEY] ?: 0L
        } catch (e: Exception) {
            0L
        }
    }
    
    // Clearing both keys resets the timestamp to 0L, so isProfileImageCacheValid then returns
    // false.
    suspend fun clearProfileImageCache() {
        dataStore.edit { preferences ->
            preferences.remove(PROFILE_IMAGE_CACHE_KEY)
            preferences.remove(PROFILE_IMAGE_CACHE_TIMESTAMP_KEY)
        }
    }
    
    // Метод для проверки актуальности кэша фотографии (24 часа)
    suspend fun isProfileImageCacheValid(maxAgeHours: Long = 24L): Boolean {
        // With the default of 24 hours, maxAge is 24 × 60 × 60 × 1000 = 86,400,000 ms. An image
        // saved 23 hours ago has an age of 82,800,000 ms and counts as valid. A missing timestamp
        // of 0L gives an age near the full epoch time and counts as stale. Only the timestamp is
        // checked, not whether image data exists.
        val timestamp = getProfileImageCacheTimestamp()
        val currentTime = System.currentTimeMillis()
        // maxAgeHours is a Long, so the product is computed in Long and does not wrap at the Int
        // limit.
        val maxAge = maxAgeHours * 60 * 60 * 1000 // часы в миллисекундах
        return (currentTime - timestamp) < maxAge
    }
    
    // Методы для кэширования статистики студентов
    suspend fun saveStudentStatistics(statistics: List<CourseStatistics>) {
        dataStore.edit { preferences ->
            preferences[STUDENT_STATISTICS_KEY] = Gson().toJson(statistics)
            preferences[STUDENT_STATISTICS_TIMESTAMP_KEY] = System.currentTimeMillis()
        }
    }
    
    suspend fun getSavedStudentStatistics(): List<CourseStatistics> {
        return try {
            val statsJson = dataStore.data.first()[STUDENT_STATISTICS_KEY]
            if (statsJson != null) {
                // The TypeToken keeps the element type at runtime, so Gson builds CourseStatistics
                // objects instead of generic maps. A read or parse error returns an empty list,
                // the same as an empty cache.
                val type = object : TypeToken<List<CourseStatistics>>() {}.type
                Gson().fromJson(statsJson, type)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
    
    // Set only by saveStudentStatistics and removed by clearStudentStatistics or clearAll; 0L when
    // never saved or unreadable.
    suspend fun getStudentStatisticsTimestamp(): Long {
        return try {
            dataStore.data.first()[STUDENT_STATISTICS_TIMESTAMP_KEY] ?: 0L
        } catch (e: Exception) {
            0L
        }
    }
    
    suspend fun clearStudentStatistics() {
        dataStore.edit { preferences ->
            preferences.remove(STUDENT_STATISTICS_KEY)
            preferences.remove(STUDENT_STATISTICS_TIMESTAMP_KEY)
        }
    }
    
    // Методы для работы с данными аудиторий
    suspend fun saveCachedRooms(building: String, roomsJson: String) {
        // The building string becomes part of the key name, so each building gets its own entry;
        // for example, building "A" is stored under cached_rooms_A. These entries have no
        // timestamp and no dedicated clear method.
        val key = stringPreferencesKey("cached_rooms_$building")
        dataStore.edit { preferences ->
            preferences[key] = roomsJson
        }
    }
    
    suspend fun getCachedRooms(building: String): String? {
        return try {
            val key = stringPreferencesKey("cached_rooms_$building")
            dataStore.data.first()[key]
        } catch (e: Exception) {
            null
        }
    }
    
    // Buildings and, below, filter options are likewise kept without a timestamp, under fixed
    // names that are not in the companion object.
    suspend fun saveCachedBuildings(buildingsJson: String) {
        val key = stringPreferencesKey("cached_buildings")
        dataStore.edit { preferences ->
            preferences[key] = buildingsJson
        }
    }
    
    suspend fun getCachedBuildings(): String? {
        return try {
            val key = stringPreferencesKey("cached_buildings")
            dataStore.data.first()[key]
        } catch (e: Exception) {
            null
        }
    }
    
    suspend fun saveCachedFilterOptions(filterJson: String) {
        val key = stringPreferencesKey("cached_filter_options")
        dataStore.edit { preferences ->
            preferences[key] = filterJson
        }
    }
    
    suspend fun getCachedFilterOptions(): String? {
        return try {
            val key = stringPreferencesKey("cached_filter_options")
            dataStore.data.first()[key]
        } catch (e: Exception) {
            null
        }
    }
}
