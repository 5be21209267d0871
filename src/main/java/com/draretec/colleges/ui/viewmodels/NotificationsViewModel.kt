/*
 * Loads up to 50 notifications from the repository into one StateFlow that the UI observes, drops
 * entries with repeated ids and counts those not yet read. A load starts as soon as the view model
 * is created, and calling loadNotifications again repeats it. Each call sets isLoading and clears
 * any earlier error, then replaces the list and count on success or stores the exception message
 * on failure.
 */
package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.repository.NotificationRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class NotificationsViewModel @Inject constructor(
    private val repository: NotificationRepository
) : ViewModel() {

    private val _state = MutableStateFlow(NotificationsUiState())
    val state = _state.asStateFlow()

    init {
        loadNotifications()
    }

    fun loadNotifications() {
        viewModelScope.launch {
            // Clearing errorMessage here hides the previous failure while a retry is loading.
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)

            // يمكنك تحديد حد أقصى للإشعارات التي تريد جلبها
            val result = repository.getNotificationsStatus(limit = 50)
            // distinctBy keeps the first item for each id, so ids [5, 5, 7] become [5, 7]. The
            // unread count is taken from that list, so it matches what is shown. Any status other
            // than the exact string "read", including a different letter case, counts as unread.
            result.onSuccess { notifications ->
                // قم بتصفية قائمة الإشعارات لإزالة أي تكرار في ID
                val uniqueNotifications = notifications.distinctBy { it.id }

                // حساب عدد الإشعارات غير المقروءة من القائمة الفريدة
                val count = uniqueNotifications.count { it.status != "read" }

                // copy keeps every field not named here, including errorMessage, which is already
                // null from the start of this call.
                _state.value = _state.value.copy(
                    isLoading = false,
                    notifications = uniqueNotifications, // <-- استخدم القائمة الفريدة
                    unreadCount = count
                )
            }
            // On failure the earlier notifications and unread count stay in state, and only the
            // flag and message change. The message itself may be null.
            result.onFailure { exception ->
                _state.value = _state.value.copy(
                    isLoading = false,
                    errorMessage = exception.message
                )
            }
        }
    }
}
