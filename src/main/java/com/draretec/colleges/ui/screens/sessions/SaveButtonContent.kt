/*
 * Draws the inside of the save button: while the shared isLoading flag is true it shows a small
 * spinner, and otherwise it shows the right-to-left save label, both in the theme's onPrimary
 * color.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

class SaveButtonContent(
    private val colorScheme: ColorScheme,
    private val isLoading: MutableState<Boolean>
) {
    /**
     * An extension on RowScope, so it can only be called inside Row-scoped content such as a
     * button's. It recomposes when isLoading changes because it reads the state's value.
     */
    @Composable
    operator fun RowScope.invoke() {
        if (isLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = colorScheme.onPrimary
            )
        } else {
            Text(
                text = "حفظ",
                color = colorScheme.onPrimary,
                style = TextStyle(textDirection = TextDirection.Rtl)
            )
        }
    }
}
