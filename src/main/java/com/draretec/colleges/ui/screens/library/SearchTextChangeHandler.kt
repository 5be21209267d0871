/*
 * Writes each edit to the local searchText first, then forwards the same text to the view model,
 * keeping both copies of the query equal.
 */
package com.draretec.colleges.ui.screens.library

import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.LibraryViewModel

internal class SearchTextChangeHandler(
    private val viewModel: LibraryViewModel,
    private val searchText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        searchText.value = text
        viewModel.updateSearchText(text)
    }
}
