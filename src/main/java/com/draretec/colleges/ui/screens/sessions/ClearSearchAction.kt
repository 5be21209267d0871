/*
 * Resets the shared search-term state to empty each time this callback runs.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState

internal class ClearSearchAction(
    private val searchTerm: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        searchTerm.value = ""
    }
}
