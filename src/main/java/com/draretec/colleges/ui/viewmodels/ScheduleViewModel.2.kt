package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.data.manager.DataType
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.repository.AttendanceRepository
import com.draretec.colleges.data.repository.ScheduleRepository
import com.draretec.colleges.utils.NetworkUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ScheduleViewModel(
    private val scheduleRepository: ScheduleRepository,
    private val attendanceRepository: AttendanceRepository,
    private val dataLoadStatusManager: DataLoadStatusManager
) : ViewModel() {

    private val networkUtils = NetworkUtils()

    private val _scheduleItems = MutableStateFlow<List<ScheduleItem>>(emptyList())
    private val _isLoading = MutableStateFlow(false)
    private val _errorMessage = MutableStateFlow<String?>(null)

    private var isLoadingSchedule = false // منع التحميل المكرر
    /**
     * Loads the schedule and marks each item with its attendance session state
     */
    fun loadSchedule(showCompleted: Boolean, clearError: Boolean = false) {
        println("🔍 طلب تحميل الجدول - جاري بالفعل: $isLoadingSchedule")
        // The flag is set synchronously, before the coroutine starts, so a second call made before
        // the first finishes is dropped, including its clearError and showCompleted values.
        if (isLoadingSchedule) {
            println("🔍 تحميل الجدول جاري بالفعل - تجاهل الطلب")
            return
        }

        isLoadingSchedule = true
        println("🔍 بدء تحميل الجدول")

        viewModelScope.launch {
            try {
                _isLoading.value = true
                // Without clearError, an earlier error message stays set even when this load
                // succeeds.
                if (clearError) {
                    if (_errorMessage.value != null) {
                        println("🧹 مسح رسالة الخطأ في loadSchedule: ${_errorMessage.value}")
                    }
                    _errorMessage.value = null
                }

                // 1 asks for completed lectures as well, 0 for active ones only
                val result = scheduleRepository.getSchedule(if (showCompleted) 1 else 0)

                result.onSuccess { response ->
                    if (response.success) {
                        // A null data field is treated as an empty schedule.
                        val allScheduleItems = response.data ?: emptyList()

                    // 🔍 فلترة العناصر بناءً على إعداد المستخدم لإظهار المكتملة
                    val scheduleItems = if (showCompleted) {
                        allScheduleItems // إظهار جميع العناصر (نشطة + مكتملة)
                    } else {
                        // إخفاء العناصر المكتملة إلا إذا كانت تستحق العرض رغم الاكتمال
                        allScheduleItems.filter { item ->
                            if (!item.isDone) {
                                true // العناصر غير المكتملة تظهر دائماً
                            } else {
                                // العناصر المكتملة تظهر فقط إذا كانت تستحق العرض رغم الاكتمال
                                item.shouldShowEvenIfCompleted()
                            }
                        }
                    }

                        // ✅ Update the load status and log the success/failure
                        println("🔍 تحميل الجدول: ${scheduleItems.size} عنصر (بعد التصفية)")
                        // Success here means at least one item is left after filtering; an empty
                        // schedule from a successful response is recorded as a failure with no
                        // error text.
                        dataLoadStatusManager.updateLoadStatus(
                            dataType = DataType.SCHEDULE,
                            success = scheduleItems.isNotEmpty(),
                            error = null
                        )

                        // Each item queries the attendance repository twice, once for an ended
                        // session and once for an active one.
                        val scheduleItemsWithSessionState = scheduleItems.map { item ->
                            val hasEndedSession = attendanceRepository.hasEndedSession(item.id)
                            val hasActiveSession = attendanceRepository.hasActiveSession(item.id)

                            println("🔍 تحديث حالة المحاضرة: ${item.courseTitle} - نشطة: $hasActiveSession, منتهية: $hasEndedSession")

                            // An ended session wins over an active one, so isSessionEnded and
                            // hasAttendanceStarted are never both true.
                            when {
                                hasEndedSession -> item.copy(isSessionEnded = true, hasAttendanceStarted = false)
                                hasActiveSession -> item.copy(isSessionEnded = false, hasAttendanceStarted = true)
                                else -> item.copy(isSessionEnded = false, hasAttendanceStarted = false)
                            }
                        }

                        println("🔍 تحديث الجدول: ${scheduleItemsWithSessionState.size} عنصر")
                        // The list is replaced only on a successful response; on any failure the
                        // previous items stay visible.
                        _scheduleItems.value = scheduleItemsWithSessionState
                    } else {
                        // Falls back to a fixed message when the server sends none.
                        val apiError = response.message ?: "فشل في جلب الجدول"
                        _errorMessage.value = apiError

                        dataLoadStatusManager.updateLoadStatus(
                            dataType = DataType.SCHEDULE,
                            success = false,
                            error = apiError
                        )
                    }
                }.onFailure { exception ->
                    _errorMessage.value = networkUtils.getUserFriendlyErrorMessage(exception)

                    dataLoadStatusManager.updateLoadStatus(
                        dataType = DataType.SCHEDULE,
                        success = false,
                        error = networkUtils.getUserFriendlyErrorMessage(exception)
                    )
                }

                _isLoading.value = false
            } finally {
                // Short delay before new requests are allowed
                delay(100)
                println("🔍 انتهاء تحميل الجدول - إعادة تعيين isLoadingSchedule")
                // This runs in finally, so the flag is cleared after an exception too, but only
                // after the 100 ms delay; calls made during that window are still ignored.
                isLoadingSchedule = false
            }
        }
    }

}
