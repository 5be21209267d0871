/*
 * Shows a right-to-left status text in the surface color, with wording chosen only by whether the
 * edit options state holds a value.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.api.SessionEditOptionsResponse

@Composable
private fun EditOptionsStatus(
    colorScheme: ColorScheme,
    editOptions: MutableState<SessionEditOptionsResponse?>
) {
    Text(
        text = if (editOptions.value != null) "لا توجد مواد متاحة" else "جاري التحميل...",
        color = colorScheme.onSurface,
        style = androidx.compose.ui.text.TextStyle(
            textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
        )
    )
}
