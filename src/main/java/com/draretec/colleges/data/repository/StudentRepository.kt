/*
 * Keeps one in-memory student list, published through StateFlows, and fills it either from the API
 * or from a JSON copy stored through PreferencesManager. loadAllStudentsForTeacher fetches every
 * student with loadAll set to "1" and caches the result. If the request fails, throws or there is
 * no network, it falls back to that cache. loadStudentsForSection swaps in one section's students
 * without touching the cache or allStudentsLoaded. The lookup methods read whichever list is held
 * at that moment. Each load clears errorMessage and raises isLoading at its start, and lowers
 * isLoading on every exit path.
 */
package com.draretec.colleges.data.repository

import android.content.Context
import com.draretec.colleges.data.api.ApiService
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.utils.NetworkUtils
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * As a singleton, every collector of these flows sees the same shared list, so any load replaces
 * it for all screens.
 */
@Singleton
class StudentRepository @Inject constructor(
    private val apiService: ApiService,
    private val preferencesManager: PreferencesManager,
    private val networkUtils: NetworkUtils,
    @ApplicationContext private val context: Context
) {
    private val _students = MutableStateFlow<List<Student>>(emptyList())
    val students: StateFlow<List<Student>> = _students.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()
    private val _allStudentsLoaded = MutableStateFlow(false)
    val allStudentsLoaded: StateFlow<Boolean> = _allStudentsLoaded.asStateFlow()
    
    /**
     * A network counts only if the active one reports a Wi-Fi, cellular or Ethernet transport; any
     * other transport returns false, and internet reachability itself is not checked.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
        return when {
            networkCapabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) -> true
            networkCapabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            networkCapabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }
    
    suspend fun loadAllStudentsForTeacher() {
        _isLoading.value = true
        _errorMessage.value = null
        if (isNetworkAvailable()) {
            try {
                val response = apiService.getStudents(
                    loadAll = "1"
                )
                // Both HTTP success and the body's success flag are required, so a 200 response
                // with success false takes the cache fallback.
                if (response.isSuccessful && response.body()?.success == true) {
                    // A null data field becomes an empty list, which still sets allStudentsLoaded
                    // and overwrites the cache with an empty array.
                    val studentsList = response.body()?.data ?: emptyList()
                    println("StudentRepository: تم تحميل ${studentsList.size} طالب من API")
                    _students.value = studentsList
                    _allStudentsLoaded.value = true
                    cacheAllStudents(studentsList)
                    _errorMessage.value = null
                } else {
                    println("StudentRepository: فشل في تحميل الطلاب: ${response.body()?.message}")
                    // The error stays set while cached students load, so observers can get both a
                    // list and an error message.
                    _errorMessage.value = response.body()?.message ?: "فشل في تحميل بيانات الطلاب"
                    loadCachedAllStudents()
                }
            } catch (e: Exception) {
                println("StudentRepository: خطأ في الشبكة: ${e.message}")
                _errorMessage.value = networkUtils.getUserFriendlyErrorMessage(e)
                loadCachedAllStudents()
            } finally {
                _isLoading.value = false
            }
            // Returning here keeps the offline path below from running again after the finally
            // block.
            return
        }
        // محاولة تحميل من الذاكرة المحلية
        loadCachedAllStudents()
        _isLoading.value = false
        // إذا لم توجد بيانات، أظهر رسالة
        if (_students.value.isEmpty()) {
            _errorMessage.value = "لا يوجد اتصال بالإنترنت ولا توجد بيانات محفوظة محلياً"
        }
    }
    
    // تحميل الطلاب حسب القسم
    suspend fun loadStudentsForSection(sectionId: String) {
        _isLoading.value = true
        _errorMessage.value = null
        // Unlike the all-students load, there is no cache fallback here; the current list is kept
        // as it is.
        if (!isNetworkAvailable()) {
            _isLoading.value = false
            _errorMessage.value = "لا يوجد اتصال بالإنترنت"
            return
        }
        try {
            val response = apiService.getStudents(
                sectionId = sectionId
            )
            if (response.isSuccessful && response.body()?.success == true) {
                val studentsList = response.body()?.data ?: emptyList()
                // allStudentsLoaded is not reset, so it can stay true while the list holds only
                // one section.
                _students.value = studentsList
                _errorMessage.value = null
            } else {
                _errorMessage.value = response.body()?.message ?: "فشل في تحميل بيانات الطلاب"
            }
        } catch (e: Exception) {
            // This path uses the raw exception message rather than networkUtils' user-facing text.
            _errorMessage.value = "خطأ في الشبكة: ${e.message}"
        } finally {
            _isLoading.value = false
        }
    }
    
    /**
     * Failures are only printed, so the in-memory list stays set even when the cache write fails.
     */
    private suspend fun cacheAllStudents(students: List<Student>) {
        try {
            val studentsJson = Gson().toJson(students)
            preferencesManager.saveStudentsData(studentsJson)
        } catch (e: Exception) {
            println("خطأ في تخزين بيانات جميع الطلاب: ${e.message}")
        }
    }
    
    suspend fun loadCachedAllStudents() {
        try {
            val cachedStudents = preferencesManager.getCachedStudentsData()
            // With no cache, nothing changes; malformed JSON throws and is caught, leaving the
            // list unchanged.
            if (cachedStudents != null) {
                // Parsing into an Array class lets Gson keep the element type, which a generic
                // List class would lose.
                val studentsList = Gson().fromJson(cachedStudents, Array<Student>::class.java).toList()
                _students.value = studentsList
                _allStudentsLoaded.value = true
                println("تم تحميل ${studentsList.size} طالب من الذاكرة المحلية (جميع الأقسام)")
            }
        } catch (e: Exception) {
            println("خطأ في تحميل بيانات جميع الطلاب من الذاكرة المحلية: ${e.message}")
        }
    }
    
    fun getLoadedStudentsCount(): Int {
        return _students.value.size
    }
    
    /**
     * Returns the first match only, so duplicate barcodes resolve to the earliest student in list
     * order.
     */
    fun findStudent(barcode: String): Student? {
        return _students.value.find { it.barcode == barcode }
    }
    
    /**
     * An empty name matches every student, because contains("") is always true.
     */
    fun findStudents(name: String): List<Student> {
        return _students.value.filter { 
            it.name.contains(name, ignoreCase = true)
        }
    }
    
    fun getStudents(sectionName: String): List<Student> {
        return _students.value.filter {
            // Case-sensitive exact match against either the sectionNames collection or the single
            // sectionName.
            it.sectionNames.contains(sectionName) || it.sectionName == sectionName
        }
    }
    
    /**
     * Stored data is cleared before memory; isLoading and errorMessage are left as they were.
     */
    suspend fun clearAllStudentsCache() {
        preferencesManager.clearStudentsData()
        _students.value = emptyList()
        _allStudentsLoaded.value = false
    }
}
