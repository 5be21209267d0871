/*
 * Flips the shared showFilters flag, which also switches the filter icon between close and list.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState

internal class SessionsScreenToggleFiltersAction(
    private val showFilters: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showFilters.value = !showFilters.value
    }
}
