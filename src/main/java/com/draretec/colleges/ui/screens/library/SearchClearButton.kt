/*
 * Shows a clear icon only while the search text is non-empty. Tapping it empties the local text
 * and sends the empty string to the view model.
 */
package com.draretec.colleges.ui.screens.library

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.draretec.colleges.ui.viewmodels.LibraryViewModel

internal class SearchClearButton(
    private val searchText: MutableState<String>,
    private val viewModel: LibraryViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (searchText.value.isNotEmpty()) {
            // Emptying searchText hides this button on the next recomposition, and the view model
            // is told as well so its query stays equal to the local value.
            IconButton(onClick = {
                searchText.value = ""
                viewModel.updateSearchText("")
            }) {
                Icon(Icons.Default.Clear, contentDescription = "مسح")
            }
        }
    }
}
