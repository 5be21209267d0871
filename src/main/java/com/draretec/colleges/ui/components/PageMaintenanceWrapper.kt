package com.draretec.colleges.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.ui.screens.common.MaintenanceScreen
import com.draretec.colleges.ui.viewmodels.PageMaintenanceViewModel

@Composable
fun PageMaintenanceWrapper(
    pageKey: String,
    viewModel: PageMaintenanceViewModel = hiltViewModel(),
    content: @Composable () -> Unit
) {
    val states by viewModel.maintenanceStates.collectAsState()
    // Null until the first check for this pageKey stores a result, so the content is shown during
    // that time.
    val status = states[pageKey]
    
    // Check maintenance status when entering the page (always fetch fresh data)
    LaunchedEffect(pageKey) {
        // Keyed on pageKey, so this runs on entry and when the key changes, not on every
        // recomposition.
        viewModel.checkMaintenanceStatus(pageKey, forceRefresh = true)
    }
    
    // Only show maintenance screen if explicitly in maintenance (not while checking)
    if (status != null && status.isMaintenance) {
        MaintenanceScreen(
            pageName = status.pageName,
            message = status.displayMessage,
            onRetry = {
                viewModel.checkMaintenanceStatus(pageKey, forceRefresh = true)
            }
        )
    } else {
        // Show content immediately while checking in background
        content()
    }
}
