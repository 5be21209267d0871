/*
 * Loads course statistics from StudentStatisticsRepository and publishes them as
 * StudentStatisticsState through a read-only StateFlow. Nothing loads on construction, so the
 * screen must call fetchStatistics itself. Each call runs in viewModelScope, so it is cancelled
 * when the ViewModel is cleared. Every update copies the current state, so fields an update does
 * not name keep their previous values.
 */
package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.repository.StudentStatisticsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel لإدارة حالة إحصائيات الطالب
 */
@HiltViewModel
class StudentStatisticsViewModel @Inject constructor(
    private val repository: StudentStatisticsRepository
) : ViewModel() {

    /**
     * Only this class writes the state. Collectors see the read-only view below.
     */
    private val _state = MutableStateFlow(StudentStatisticsState())
    val state: StateFlow<StudentStatisticsState> = _state.asStateFlow()

    /**
     * جلب إحصائيات الطالب
     */
    fun fetchStatistics(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            try {
                // The spinner shows only on a forced refresh or when no statistics are loaded yet.
                // A plain refresh over existing data keeps the old list on screen, and any earlier
                // error message stays until a success clears it.
                if (forceRefresh || _state.value.statistics.isEmpty()) {
                    _state.value = _state.value.copy(
                        isLoading = true,
                        errorMessage = null,
                        isOffline = false
                    )
                }

                println("📊 StudentStatisticsViewModel: بدء تحميل الإحصائيات (forceRefresh=$forceRefresh)...")

                val response = repository.getStudentStatistics()

                // A response needs both the success flag and non-null data to count. A success
                // with null data takes the failure branch.
                if (response.success && response.data != null) {
                    println("✅ StudentStatisticsViewModel: تم تحميل ${response.data.size} مادة إحصائيات")
                    _state.value = _state.value.copy(
                        statistics = response.data,
                        isLoading = false,
                        errorMessage = null,
                        lastUpdateTime = System.currentTimeMillis(),
                        isOffline = false
                    )
                } else {
                    println("❌ StudentStatisticsViewModel: فشل في تحميل الإحصائيات: ${response.message}")
                    // Failure keeps the previously loaded statistics and only adds the message. A
                    // null response message falls back to the default text.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorMessage = (response.message ?: "فشل في تحميل الإحصائيات") + 
                            "\n\nيرجى التأكد من تشغيل VPN للوصول إلى الخادم"
                    )
                }
            } catch (e: Exception) {
                println("‼️ StudentStatisticsViewModel: خطأ في تحميل الإحصائيات: ${e.message}")
                e.printStackTrace()
                
                // Offline is detected by substring match on the exception message. For example,
                // "Unable to resolve host api..." gives true, while a null message gives false.
                val isOffline = e.message?.contains("offline") == true || 
                               e.message?.contains("Unable to resolve host") == true
                
                _state.value = _state.value.copy(
                    isLoading = false,
                    errorMessage = if (isOffline) {
                        "الاتصال غير متوفر\n\nيرجى التأكد من:\n• تشغيل VPN\n• الاتصال بالإنترنت"
                    } else {
                        "حدث خطأ أثناء تحميل البيانات: ${e.message}" + 
                            "\n\nيرجى التأكد من:\n• تشغيل VPN\n• الاتصال بالإنترنت"
                    },
                    isOffline = isOffline
                )
            }
        }
    }
}
