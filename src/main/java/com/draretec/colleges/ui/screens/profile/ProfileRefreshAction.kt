/*
 * Reloads the profile as a suspend action. The finally block clears the refreshing flag even if
 * loadProfile throws or the coroutine is cancelled, so the indicator does not stay on.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.ProfileViewModel
import kotlinx.coroutines.CoroutineScope

internal class ProfileRefreshAction(
    private val viewModel: ProfileViewModel,
    private val isRefreshing: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.loadProfile()
        } finally {
            isRefreshing.value = false
        }
    }
}
