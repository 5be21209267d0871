/*
 * Fetches closed sessions, statistics departments, session attendance, students and session edit
 * options from ApiService on the IO dispatcher, and returns each outcome as a Result instead of
 * throwing. Cached copies are stored as Gson JSON strings in PreferencesManager, under fixed keys
 * or under a prefix with an id appended. The WithCache methods read the cache first and return it
 * when the shared timestamp is under 30 minutes old. Otherwise they call the matching server
 * method, save a successful result, and fall back to the cached copy when the call fails. That one
 * timestamp is written only when sessions are saved, so it also governs how fresh the department
 * and attendance caches are considered.
 */
package com.draretec.colleges.data.repository

import android.content.Context
import android.util.Log
import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.api.SessionEditOptionsResponse
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.models.AttendanceStatisticsResponse
import com.draretec.colleges.data.models.Course
import com.draretec.colleges.data.models.Department
import com.draretec.colleges.data.models.Section
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.data.models.SessionAttendanceResponse
import com.draretec.colleges.data.models.SessionsResponse
import com.draretec.colleges.data.models.Stage
import com.draretec.colleges.data.models.StudentsResponse
import com.draretec.colleges.utils.NetworkUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hilt provides one instance, and it keeps no in-memory data: every cached value lives in
 * PreferencesManager, so each caller sees every other caller's writes.
 */
@Singleton
class SessionsRepository @Inject constructor(
    internal val apiService: ApiService,
    private val preferencesManager: PreferencesManager,
    private val networkUtils: NetworkUtils,
    @ApplicationContext internal val context: Context
) {
    /**
     * Keys ending in an underscore, and the stages, sections and courses keys, serve as prefixes
     * with an id appended. The other keys are used exactly as written.
     */
    companion object {
        private const val TAG = "SessionsRepository"
        private const val CACHED_SESSIONS_KEY = "cached_sessions"
        private const val CACHED_DEPARTMENTS_KEY = "cached_departments"
        private const val CACHED_STAGES_KEY = "cached_stages"
        private const val CACHED_SECTIONS_KEY = "cached_sections"
        private const val CACHED_COURSES_KEY = "cached_courses"
        private const val CACHED_ATTENDANCE_KEY = "cached_attendance_"
        private const val CACHED_STATISTICS_KEY = "cached_statistics_"
        /**
         * Only saveSessionsLocally writes this key, but shouldUpdateData reads it for the session,
         * department and attendance caches alike.
         */
        private const val LAST_UPDATE_KEY = "sessions_last_update"
    }

    // جلب الجلسات المغلقة
    suspend fun getClosedSessions(): Result<SessionsResponse> = withContext(Dispatchers.IO) {
        // The call succeeds only when the HTTP status is successful and the body's success flag is
        // true. A false flag gives a failure with the body's message, a bad status gives a failure
        // with the code, and any exception is returned as a failure rather than thrown.
        try {
            Log.d(TAG, "جلب الجلسات المغلقة...")
            
            val response = apiService.getClosedSessions()
            
            if (response.isSuccessful) {
                val sessionsResponse = response.body()
                
                // Comparing to true makes a null body or a null flag count as failure.
                if (sessionsResponse?.success == true) {
                    Log.d(TAG, "تم جلب ${sessionsResponse.sessions?.size ?: 0} جلسة بنجاح")
                    Result.success(sessionsResponse)
                } else {
                    Log.e(TAG, "فشل في جلب الجلسات: ${sessionsResponse?.message}")
                    // If the body is null or has no message, a fixed text is used, so the
                    // exception message is never null.
                    Result.failure(Exception(sessionsResponse?.message ?: "فشل في جلب الجلسات"))
                }
            } else {
                Log.e(TAG, "خطأ في الاستجابة: ${response.code()}")
                // Only the numeric status reaches the caller; the error body is not read.
                Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب الجلسات: ${e.message}")
            // Network and parsing exceptions end up here, so callers such as
            // getClosedSessionsWithCache can rely on this method never throwing.
            Result.failure(e)
        }
    }

    // جلب الأقسام للإحصائيات
    suspend fun getStatsDepartments(): Result<List<Department>> = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "جلب الأقسام للإحصائيات...")
            
            val response = apiService.getStatsDepartments()
            
            if (response.isSuccessful) {
                val departmentsResponse = response.body()
                
                if (departmentsResponse?.success == true) {
                    Log.d(TAG, "تم جلب ${departmentsResponse.departments?.size ?: 0} قسم بنجاح")

                    // حفظ الأقسام محلياً
                    saveDepartmentsLocally(departmentsResponse.departments ?: emptyList())

                    // A null department list becomes an empty list, which is saved before it is
                    // returned, so a success never carries null.
                    Result.success(departmentsResponse.departments ?: emptyList())
                } else {
                    Log.e(TAG, "فشل في جلب الأقسام: ${departmentsResponse?.message}")
                    Result.failure(Exception(departmentsResponse?.message ?: "فشل في جلب الأقسام"))
                }
            } else {
                Log.e(TAG, "خطأ في الاستجابة: ${response.code()}")
                Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب الأقسام: ${e.message}")

            // محاولة جلب الأقسام المحفوظة محلياً
            val cachedDepartments = getCachedDepartments()
            // Only the exception path checks the cache. A bad HTTP status or a false success flag
            // returns a failure even when departments are cached, and an empty cached list counts
            // as no cache, so the original exception is returned.
            if (cachedDepartments.isNotEmpty()) {
                Log.d(TAG, "تم جلب الأقسام من الذاكرة المحلية: ${cachedDepartments.size} قسم")
                Result.success(cachedDepartments)
            } else {
                Result.failure(e)
            }
        }
    }

    // دوال التخزين المحلي
    private suspend fun saveSessionsLocally(sessions: List<Session>) {
        try {
            // A new Gson instance serialises the list as a JSON array, which getCachedSessions
            // reads back as Array<Session>.
            val sessionsJson = com.google.gson.Gson().toJson(sessions)
            preferencesManager.saveString(CACHED_SESSIONS_KEY, sessionsJson)
            // This timestamp is written after the JSON, so it restarts the 30-minute window for
            // sessions, departments and attendance all at once.
            preferencesManager.saveLong(LAST_UPDATE_KEY, System.currentTimeMillis())
            Log.d(TAG, "تم حفظ ${sessions.size} جلسة محلياً")
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في حفظ الجلسات محلياً: ${e.message}")
        }
    }

    private suspend fun getCachedSessions(): List<Session>? {
        return try {
            val sessionsJson = preferencesManager.getString(CACHED_SESSIONS_KEY)
            // An empty stored string is treated as no cache and gives null, which the WithCache
            // method reads as "must go to the server".
            if (sessionsJson.isNotEmpty()) {
                // Reading into an array and then calling toList avoids Gson's need for a generic
                // type token.
                val sessions = com.google.gson.Gson().fromJson(sessionsJson, Array<Session>::class.java).toList()
                Log.d(TAG, "تم جلب ${sessions.size} جلسة من التخزين المحلي")
                sessions
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب الجلسات المحفوظة: ${e.message}")
            // Unreadable JSON gives the same null as a missing cache, so corrupt data sends the
            // next read to the server.
            null
        }
    }

    private suspend fun shouldUpdateData(): Boolean {
        // A missing timestamp defaults to 0, so the elapsed time is huge and the data counts as
        // stale.
        val lastUpdate = preferencesManager.getLong(LAST_UPDATE_KEY, 0)
        val currentTime = System.currentTimeMillis()
        // 30 × 60 × 1000 = 1,800,000 milliseconds.
        val thirtyMinutes = 30 * 60 * 1000 // 30 دقيقة

        // Strictly greater: if the last update was at 1,000,000 and it is now 2,500,000, then
        // 1,500,000 is not over 1,800,000, so the cache stays fresh. At 2,800,001 the data is
        // stale.
        return (currentTime - lastUpdate) > thirtyMinutes
    }

    suspend fun getClosedSessionsWithCache(): Result<SessionsResponse> = withContext(Dispatchers.IO) {
        try {
            val cachedSessions = getCachedSessions()

            // A cache is used only when it exists and the timestamp is fresh. An empty but saved
            // list still counts as existing here, unlike the department cache.
            if (cachedSessions != null && !shouldUpdateData()) {
                Log.d(TAG, "استخدام البيانات المحفوظة")
                return@withContext Result.success(
                    SessionsResponse(
                        success = true,
                        sessions = cachedSessions,
                        count = cachedSessions.size,
                        message = null
                    )
                )
            }

            Log.d(TAG, "جلب الجلسات من الخادم...")
            // getClosedSessions reports failure through its Result and does not throw, so failures
            // arrive in the else branch below.
            val result = getClosedSessions()

            if (result.isSuccess) {
                val response = result.getOrThrow()
                // A null sessions field is saved as an empty list, and saving also resets the
                // shared timestamp.
                saveSessionsLocally(response.sessions ?: emptyList())
                Result.success(response)
            } else {
                // إذا فشل الاتصال، استخدم البيانات المحفوظة
                if (cachedSessions != null) {
                    // The stale copy is wrapped with success = true and message = null, so callers
                    // cannot tell it apart from fresh data.
                    Log.d(TAG, "استخدام البيانات المحفوظة بسبب فشل الاتصال")
                    Result.success(
                        SessionsResponse(
                            success = true,
                            sessions = cachedSessions,
                            count = cachedSessions.size,
                            message = null
                        )
                    )
                } else {
                    result
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب الجلسات مع التخزين المحلي: ${e.message}")
            // Only exceptions escaping the steps above reach this point. They are turned into a
            // user-facing message, and the original exception type is lost.
            Result.failure(Exception(networkUtils.getUserFriendlyErrorMessage(e)))
        }
    }

    // دوال التخزين المحلي للأقسام
    private suspend fun saveDepartmentsLocally(departments: List<Department>) {
        try {
            // Unlike saveSessionsLocally, this does not touch the timestamp, so saving departments
            // never makes them count as fresh.
            val departmentsJson = com.google.gson.Gson().toJson(departments)
            preferencesManager.saveString(CACHED_DEPARTMENTS_KEY, departmentsJson)
            Log.d(TAG, "تم حفظ ${departments.size} قسم محلياً")
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في حفظ الأقسام محلياً: ${e.message}")
        }
    }

    /**
     * Returns an empty list rather than null, so "nothing saved", "saved empty" and "unreadable"
     * all look the same to callers.
     */
    private suspend fun getCachedDepartments(): List<Department> {
        return try {
            val departmentsJson = preferencesManager.getString(CACHED_DEPARTMENTS_KEY)
            if (departmentsJson.isNotEmpty()) {
                val departments = com.google.gson.Gson().fromJson(departmentsJson, Array<Department>::class.java).toList()
                Log.d(TAG, "تم جلب ${departments.size} قسم من التخزين المحلي")
                departments
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب الأقسام المحفوظة: ${e.message}")
            emptyList()
        }
    }

    suspend fun getStatsDepartmentsWithCache(): Result<List<Department>> = withContext(Dispatchers.IO) {
        try {
            val cachedDepartments = getCachedDepartments()

            // Freshness comes from the sessions timestamp, so departments saved long ago are still
            // returned if sessions were saved in the last 30 minutes.
            if (cachedDepartments.isNotEmpty() && !shouldUpdateData()) {
                Log.d(TAG, "استخدام الأقسام المحفوظة")
                return@withContext Result.success(cachedDepartments)
            }

            Log.d(TAG, "جلب الأقسام من الخادم...")
            // getStatsDepartments already falls back to the cache on exceptions, so a failure here
            // comes from a bad status, a false success flag, or an exception with an empty cache.
            val result = getStatsDepartments()

            if (result.isSuccess) {
                val departments = result.getOrThrow()
                saveDepartmentsLocally(departments)
                Result.success(departments)
            } else {
                // إذا فشل الاتصال، استخدم البيانات المحفوظة
                if (cachedDepartments.isNotEmpty()) {
                    Log.d(TAG, "استخدام الأقسام المحفوظة بسبب فشل الاتصال")
                    Result.success(cachedDepartments)
                } else {
                    result
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب الأقسام مع التخزين المحلي: ${e.message}")
            // Unlike the sessions method, the raw exception is returned without a user-friendly
            // message.
            Result.failure(e)
        }
    }

    // تحديث قسري للبيانات
    suspend fun forceUpdateFromServer(): Result<SessionsResponse> = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "تحديث قسري للبيانات من الخادم...")
            // Skips the cache check entirely. On success it overwrites the cached sessions and the
            // timestamp; on failure the cache is left untouched and the failure is returned with
            // no fallback.
            val result = getClosedSessions()

            if (result.isSuccess) {
                val response = result.getOrThrow()
                saveSessionsLocally(response.sessions ?: emptyList())
                Log.d(TAG, "تم التحديث القسري بنجاح")
            }

            result
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في التحديث القسري: ${e.message}")
            Result.failure(e)
        }
    }

    // مسح البيانات المحفوظة
    suspend fun clearCachedData() {
        // Each fixed key is removed in turn, and any exception stops the rest and is only logged.
        try {
            preferencesManager.removeKey(CACHED_SESSIONS_KEY)
            preferencesManager.removeKey(CACHED_DEPARTMENTS_KEY)
            preferencesManager.removeKey(CACHED_STAGES_KEY)
            preferencesManager.removeKey(CACHED_SECTIONS_KEY)
            preferencesManager.removeKey(CACHED_COURSES_KEY)
            // Once the timestamp is removed, shouldUpdateData sees 0, so the next WithCache read
            // goes to the server even if some cached entries are still present.
            preferencesManager.removeKey(LAST_UPDATE_KEY)
            Log.d(TAG, "تم مسح جميع البيانات المحفوظة")
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في مسح البيانات المحفوظة: ${e.message}")
        }
    }

    // دوال التخزين المحلي لحضور الجلسة
    internal suspend fun saveSessionAttendanceLocally(sessionId: String, attendanceData: SessionAttendanceResponse) {
        try {
            val attendanceJson = com.google.gson.Gson().toJson(attendanceData)
            // The session id is appended after the prefix's underscore, so session "42" is stored
            // under cached_attendance_42.
            val key = "$CACHED_ATTENDANCE_KEY$sessionId"
            preferencesManager.saveString(key, attendanceJson)
            Log.d(TAG, "تم حفظ حضور الجلسة $sessionId محلياً")
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في حفظ حضور الجلسة محلياً: ${e.message}")
        }
    }

    private suspend fun getCachedSessionAttendance(sessionId: String): SessionAttendanceResponse? {
        return try {
            val key = "$CACHED_ATTENDANCE_KEY$sessionId"
            val attendanceJson = preferencesManager.getString(key)
            if (attendanceJson.isNotEmpty()) {
                // Stored as a single JSON object, so it is parsed straight into
                // SessionAttendanceResponse.
                val attendanceData = com.google.gson.Gson().fromJson(attendanceJson, SessionAttendanceResponse::class.java)
                Log.d(TAG, "تم جلب حضور الجلسة $sessionId من التخزين المحلي")
                attendanceData
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب حضور الجلسة المحفوظة: ${e.message}")
            null
        }
    }

    /**
     * Same cache-then-server flow as sessions, per session id. The server is reached through
     * getSessionAttendance(sessionId), whose Result decides between saving the response and
     * falling back to the cached copy.
     */
    suspend fun getSessionAttendanceWithCache(sessionId: String): Result<SessionAttendanceResponse> = withContext(Dispatchers.IO) {
        try {
            val cachedAttendance = getCachedSessionAttendance(sessionId)

            // Attendance freshness also comes from the sessions timestamp; nothing in the
            // attendance save updates it.
            if (cachedAttendance != null && !shouldUpdateData()) {
                Log.d(TAG, "استخدام حضور الجلسة المحفوظة")
                return@withContext Result.success(cachedAttendance)
            }

            Log.d(TAG, "جلب حضور الجلسة $sessionId من الخادم...")
            val result = getSessionAttendance(sessionId)

            if (result.isSuccess) {
                val response = result.getOrThrow()
                // Saving overwrites only this session's entry and does not reset the timestamp.
                saveSessionAttendanceLocally(sessionId, response)
                Result.success(response)
            } else {
                // إذا فشل الاتصال، استخدم البيانات المحفوظة
                if (cachedAttendance != null) {
                    Log.d(TAG, "استخدام حضور الجلسة المحفوظة بسبب فشل الاتصال")
                    Result.success(cachedAttendance)
                } else {
                    result
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب حضور الجلسة مع التخزين المحلي: ${e.message}")
            Result.failure(e)
        }
    }

    // مسح حضور جلسة معينة
    suspend fun clearCachedSessionAttendance(sessionId: String) {
        try {
            // Builds the key exactly as the save and read methods do, so only that one session's
            // entry is removed.
            val key = "$CACHED_ATTENDANCE_KEY$sessionId"
            preferencesManager.removeKey(key)
            Log.d(TAG, "تم مسح حضور الجلسة $sessionId من التخزين المحلي")
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في مسح حضور الجلسة من التخزين المحلي: ${e.message}")
        }
    }

    // تحديث البيانات المحفوظة
    suspend fun updateCachedSessions(sessions: List<Session>) {
        // Goes through saveSessionsLocally, so it also restarts the 30-minute freshness window.
        saveSessionsLocally(sessions)
    }

    // دوال التخزين المحلي للإحصائيات
    internal suspend fun saveStatisticsLocally(
        statistics: AttendanceStatisticsResponse,
        departmentId: String,
        stageId: String,
        sectionId: String,
        courseId: String?
    ) {
        try {
            // The four ids are joined with underscores, and a missing course becomes the text
            // "null": department 3, stage 1, section 2 and no course give
            // cached_statistics_3_1_2_null.
            val key = "$CACHED_STATISTICS_KEY${departmentId}_${stageId}_${sectionId}_${courseId ?: "null"}"
            val statisticsJson = com.google.gson.Gson().toJson(statistics)
            preferencesManager.saveString(key, statisticsJson)
            Log.d(TAG, "تم حفظ الإحصائيات محلياً: $key")
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في حفظ الإحصائيات محلياً: ${e.message}")
        }
    }

    internal suspend fun getCachedStatistics(
        departmentId: String,
        stageId: String,
        sectionId: String,
        courseId: String?
    ): AttendanceStatisticsResponse? {
        return try {
            // Must match the key format in saveStatisticsLocally exactly, or saved statistics will
            // not be found.
            val key = "$CACHED_STATISTICS_KEY${departmentId}_${stageId}_${sectionId}_${courseId ?: "null"}"
            val statisticsJson = preferencesManager.getString(key)
            if (statisticsJson != null) {
                // Any parse error is caught below and returned as null.
                com.google.gson.Gson().fromJson(statisticsJson, AttendanceStatisticsResponse::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب الإحصائيات المحفوظة محلياً: ${e.message}")
            null
        }
    }

    suspend fun clearCachedStatistics(
        departmentId: String,
        stageId: String,
        sectionId: String,
        courseId: String?
    ) {
        try {
            // The same key format as the save, so it clears exactly the entry that
            // saveStatisticsLocally wrote for these ids.
            val key = "$CACHED_STATISTICS_KEY${departmentId}_${stageId}_${sectionId}_${courseId ?: "null"}"
            preferencesManager.removeKey(key)
            Log.d(TAG, "تم مسح الإحصائيات المحفوظة محلياً: $key")
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في مسح الإحصائيات المحفوظة محلياً: ${e.message}")
        }
    }

    // دوال مساعدة للتخزين المحلي
    internal suspend fun saveStagesLocally(departmentId: String, stages: List<Stage>) {
        try {
            // No separator is added, so department 7 is stored under cached_stages7.
            val key = "$CACHED_STAGES_KEY$departmentId"
            val stagesJson = com.google.gson.Gson().toJson(stages)
            preferencesManager.saveString(key, stagesJson)
            Log.d(TAG, "تم حفظ المراحل محلياً: $key (${stages.size} مرحلة)")
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في حفظ المراحل محلياً: ${e.message}")
        }
    }

    internal suspend fun getCachedStages(departmentId: String): List<Stage> {
        return try {
            val key = "$CACHED_STAGES_KEY$departmentId"
            val stagesJson = preferencesManager.getString(key)
            if (stagesJson != null) {
                // A TypeToken keeps the List<Stage> element type, which Gson needs to build Stage
                // objects rather than maps.
                val type = object : com.google.gson.reflect.TypeToken<List<Stage>>() {}.type
                com.google.gson.Gson().fromJson(stagesJson, type)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب المراحل المحفوظة محلياً: ${e.message}")
            // Read or parse failures give an empty list, just as when nothing is stored.
            emptyList()
        }
    }

    internal suspend fun saveSectionsLocally(stageId: String, sections: List<Section>) {
        try {
            // The key is the prefix with the stage id appended directly, in the same way as
            // stages.
            val key = "$CACHED_SECTIONS_KEY$stageId"
            val sectionsJson = com.google.gson.Gson().toJson(sections)
            preferencesManager.saveString(key, sectionsJson)
            Log.d(TAG, "تم حفظ الشعب محلياً: $key (${sections.size} شعبة)")
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في حفظ الشعب محلياً: ${e.message}")
        }
    }

    internal suspend fun getCachedSections(stageId: String): List<Section> {
        return try {
            val key = "$CACHED_SECTIONS_KEY$stageId"
            val sectionsJson = preferencesManager.getString(key)
            if (sectionsJson != null) {
                // A TypeToken keeps the element type for Gson, as for stages.
                val type = object : com.google.gson.reflect.TypeToken<List<Section>>() {}.type
                com.google.gson.Gson().fromJson(sectionsJson, type)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب الشعب المحفوظة محلياً: ${e.message}")
            emptyList()
        }
    }

    internal suspend fun saveCoursesLocally(sectionId: String, courses: List<Course>) {
        try {
            // The key is the prefix with the section id appended directly.
            val key = "$CACHED_COURSES_KEY$sectionId"
            val coursesJson = com.google.gson.Gson().toJson(courses)
            preferencesManager.saveString(key, coursesJson)
            Log.d(TAG, "تم حفظ المواد محلياً: $key (${courses.size} مادة)")
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في حفظ المواد محلياً: ${e.message}")
        }
    }

    internal suspend fun getCachedCourses(sectionId: String): List<Course> {
        return try {
            val key = "$CACHED_COURSES_KEY$sectionId"
            val coursesJson = preferencesManager.getString(key)
            if (coursesJson != null) {
                // A TypeToken keeps the element type for Gson, as for stages and sections.
                val type = object : com.google.gson.reflect.TypeToken<List<Course>>() {}.type
                com.google.gson.Gson().fromJson(coursesJson, type)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب المواد المحفوظة محلياً: ${e.message}")
            emptyList()
        }
    }

    // جلب جميع الطلاب المتاحين
    suspend fun getAllAvailableStudents(): Result<StudentsResponse> = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "جلب جميع الطلاب المتاحة...")
            // Passes a fixed argument to getStudents. The result is not cached, so every call goes
            // to the server.
            val response = apiService.getStudents("1")
            if (response.isSuccessful) {
                val studentsResponse = response.body()
                // The same success rule as the other server calls: a successful status and a true
                // success flag.
                if (studentsResponse?.success == true) {
                    Log.d(TAG, "تم جلب ${studentsResponse.data?.size ?: 0} طالب بنجاح")
                    Result.success(studentsResponse)
                } else {
                    Log.e(TAG, "فشل في جلب الطلاب: ${studentsResponse?.message}")
                    Result.failure(Exception(studentsResponse?.message ?: "فشل في جلب الطلاب"))
                }
            } else {
                Log.e(TAG, "خطأ في الاستجابة: ${response.code()}")
                Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب الطلاب: ${e.message}")
            Result.failure(e)
        }
    }

    // دوال إدارة الجلسات - الخيارات
    suspend fun getSessionEditOptions(): Result<SessionEditOptionsResponse> = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "جلب خيارات تعديل الجلسة...")
            // The same three-outcome handling as getClosedSessions, with no cache and no fallback.
            val response = apiService.getSessionEditOptions()

            if (response.isSuccessful) {
                val optionsResponse = response.body()

                if (optionsResponse?.success == true) {
                    Log.d(TAG, "تم جلب الخيارات بنجاح")
                    Result.success(optionsResponse)
                } else {
                    Log.e(TAG, "فشل في جلب الخيارات: ${optionsResponse?.message}")
                    Result.failure(Exception(optionsResponse?.message ?: "فشل في جلب الخيارات"))
                }
            } else {
                Log.e(TAG, "خطأ في الاستجابة: ${response.code()}")
                Result.failure(Exception("خطأ في الخادم: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "خطأ في جلب الخيارات: ${e.message}")
            Result.failure(e)
        }
    }

}
