/*
 * Writes each new search text into the shared query state, replacing the old value whole.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState

internal class SearchQueryChangeHandler(
    private val searchQueryState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        searchQueryState.value = value
    }
}
