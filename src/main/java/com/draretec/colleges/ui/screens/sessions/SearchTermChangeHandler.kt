/*
 * Writes each new text value into the shared search state, replacing the previous one.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState

internal class SearchTermChangeHandler(
    private val searchTerm: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        searchTerm.value = value
    }
}
