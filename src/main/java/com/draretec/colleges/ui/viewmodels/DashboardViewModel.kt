/*
 * Holds the dashboard URL read from PreferencesManager in a StateFlow that starts as null, so
 * observers of dashboardUrl see null until loadDashboardUrl has been called and its read
 * completes.
 */
package com.draretec.colleges.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.local.PreferencesManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val preferencesManager: PreferencesManager
) : ViewModel() {

    private val _dashboardUrl = MutableStateFlow<String?>(null)
    val dashboardUrl: StateFlow<String?> = _dashboardUrl.asStateFlow()

    fun loadDashboardUrl() {
        // Each call launches a separate read in viewModelScope, so whichever read finishes last
        // sets the value, and reads are cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                val url = preferencesManager.getDashboardUrl()
                _dashboardUrl.value = url
            } catch (e: Exception) {
                // A failed read clears any URL loaded earlier, leaving null just as at start.
                _dashboardUrl.value = null
            }
        }
    }
}
