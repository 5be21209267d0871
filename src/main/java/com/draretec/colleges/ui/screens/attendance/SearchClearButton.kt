/*
 * Shows a clear button for a search field only while the shared query holds text. Clicking it
 * empties the query, which also removes the button on the next composition.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SearchClearButton(
    private val searchQuery: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // An empty query emits nothing, so no space is reserved for the button.
        if (searchQuery.value.isNotEmpty()) {
            IconButton(
                onClick = { searchQuery.value = "" },
                modifier = Modifier.size(20.dp),
                content = { Icon(Icons.Default.Clear, contentDescription = null) }
            )
        }
    }
}
