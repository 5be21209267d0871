/*
 * Keeps the last known maintenance status per page key and fetches it from the repository on
 * request. Each check runs in viewModelScope, and only a successful result replaces that key's
 * entry in the map that UI code observes. isLoading tracks forced refreshes only.
 */
package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.models.PageMaintenanceStatus
import com.draretec.colleges.data.repository.PageMaintenanceRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class PageMaintenanceViewModel @Inject constructor(
    private val repository: PageMaintenanceRepository
) : ViewModel() {

    /**
     * Starts empty, so a page has no status until its first check succeeds.
     */
    private val _maintenanceStates = MutableStateFlow<Map<String, PageMaintenanceStatus>>(emptyMap())
    val maintenanceStates: StateFlow<Map<String, PageMaintenanceStatus>> = _maintenanceStates.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Check maintenance status for a specific page
     * Failures leave the known states unchanged
     * @param pageKey The page identifier
     * @param forceRefresh Passed to the repository; also toggles the loading state
     */
    fun checkMaintenanceStatus(pageKey: String, forceRefresh: Boolean = false) {
        viewModelScope.launch {
            if (forceRefresh) {
                _isLoading.value = true
            }
            
            repository.getPageMaintenanceStatus(pageKey, forceRefresh = forceRefresh)
                .onSuccess { status ->
                    val currentMap = _maintenanceStates.value.toMutableMap()
                    currentMap[pageKey] = status
                    _maintenanceStates.value = currentMap
                }
            
            // Also reached when the Result is a failure, because onSuccess then just skips its
            // block.
            if (forceRefresh) {
                _isLoading.value = false
            }
        }
    }

    /**
     * Get maintenance status for a specific page
     */
    fun getStatusForPage(pageKey: String): PageMaintenanceStatus? {
        // Reads the current snapshot without waiting, so a check still in flight is not yet
        // reflected.
        return _maintenanceStates.value[pageKey]
    }
}
