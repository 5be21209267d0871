package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.data.manager.DataType
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.data.repository.AttendanceRepository
import com.draretec.colleges.data.repository.ScheduleRepository
import com.draretec.colleges.utils.NetworkUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ScheduleViewModel : ViewModel() {
    private val scheduleRepository = ScheduleRepository.getInstance()
    private val attendanceRepository = AttendanceRepository.getInstance()
    private val networkUtils = NetworkUtils.getInstance()
    private val dataLoadStatusManager = DataLoadStatusManager.getInstance()

    private val _scheduleItems = MutableStateFlow<List<ScheduleItem>>(emptyList())
    private val _students = MutableStateFlow<List<Student>>(emptyList())
    
    private var isLoadingSchedule = false
    private val _isLoading = MutableStateFlow(false)
    private val _errorMessage = MutableStateFlow<String?>(null)

    
    /**
     * تحميل بيانات الجدول من الكاش
     * إذا لم تتوفر البيانات في الكاش وكان الاتصال متاحاً يتم تحميلها من الخادم
     */
    fun loadScheduleFromCache(showCompleted: Boolean) {
        println("🔍 طلب تحميل الجدول من الكاش - جاري بالفعل: $isLoadingSchedule")
        // منع الاستدعاءات المتكررة
        if (isLoadingSchedule) {
            println("🔍 تحميل الجدول من الكاش جاري بالفعل - تجاهل الطلب")
            return
        }
        // The flag is set before launching, so a second call made before this coroutine finishes
        // returns at once and does not start a second load.
        isLoadingSchedule = true
        println("🔍 بدء تحميل الجدول من الكاش")

        viewModelScope.launch {
            try {
                _isLoading.value = false
                _errorMessage.value = null

                // طلب محلي فقط من الكاش
                val result = scheduleRepository.getScheduleFromCacheOnly(showCompleted)

                if (result.isSuccess) {
                    val response = result.getOrThrow()
                    // Null data is treated as an empty schedule.
                    var filteredSchedule = response.data ?: emptyList()

                    // تصفية العناصر إذا لم يتم طلب إظهار المكتملة
                    if (!showCompleted) {
                        filteredSchedule = filteredSchedule.filter { item ->
                            when {
                                // Only done items without the show-even-if-completed exception are
                                // dropped; everything else stays.
                                item.isDone() && !item.shouldShowEvenIfCompleted() -> false
                                else -> true
                            }
                        }
                    }
                    println("🔍 تحميل الجدول من الكاش: ${filteredSchedule.size} عنصر (بعد التصفية)")
                    
                    // إذا كان هناك بيانات محملة
                    if (filteredSchedule.isNotEmpty()) {
                        // The load status is updated only when at least one item survives
                        // filtering; an empty result leaves it unchanged.
                        dataLoadStatusManager.updateLoadStatus(DataType.SCHEDULE, true, null)
                    }

                    // تحديث حالة المحاضرات بناءً على الجلسات المحفوظة
                    val updatedSchedule = filteredSchedule.map { item ->
                        val isEnded = attendanceRepository.hasEndedSession(item.id)
                        val isActive = attendanceRepository.hasActiveSession(item.id)
                        println("🔍 تحديث حالة المحاضرة من الكاش: ${item.courseTitle} (${item.id}) - نشطة: $isActive, منتهية: $isEnded")
                        
                        when {
                            // An ended session takes precedence: if both checks are true, the item
                            // is marked as submitted, not started.
                            isEnded -> item.copy(
                                isAttendanceStarted = false,
                                isAttendaceSubmited = true
                            )
                            isActive -> item.copy(
                                isAttendanceStarted = true,
                                isAttendaceSubmited = false
                            )
                            else -> item.copy(
                                isAttendanceStarted = false,
                                isAttendaceSubmited = false
                            )
                        }
                    }

                    println("🔍 تحديث الجدول من الكاش: ${updatedSchedule.size} عنصر")
                    _scheduleItems.value = updatedSchedule

                    println("✅ تم تحميل بيانات الجدول من الكاش: ${updatedSchedule.size} عنصر")
                }

                // The server load runs only when the cache read fails and the network is
                // available; otherwise the current items stay as they were.
                result.onFailure { error ->
                    println("⚠️ لا توجد بيانات الجدول في الكاش بعد: ${error.message}")
                    
                    // إذا فشل التحميل من الكاش ولكن يمكننا جلبها من الخادم
                    if (networkUtils.isNetworkAvailable()) {
                        loadSchedule(showCompleted, clearError = false)
                    }
                }
                _isLoading.value = false
            } finally {
                // إعادة تعيين حالة التحميل في النهاية
                delay(100)
                // The flag is cleared only after this 100 ms pause, so calls in that window are
                // still ignored.
                println("🔍 انتهاء تحميل الجدول من الكاش - إعادة تعيين isLoadingSchedule")
                isLoadingSchedule = false
            }
        }
    }
    
    /**
     * تحميل قائمة الطلاب من الكاش
     */
    fun loadStudentsFromCache() {
        viewModelScope.launch {
            val result = scheduleRepository.getAllStudents()
            
            // Null data clears the list; a failure leaves the previous students in place.
            result.onSuccess { response ->
                _students.value = response.data ?: emptyList()
                println("✅ تم تحميل بيانات الطلاب من الكاش: ${response.data?.size ?: 0} طالب")
            }
            
            result.onFailure { error ->
                println("⚠️ فشل في تحميل بيانات الطلاب من الكاش: ${error.message}")
            }
        }
    }

}
