/*
 * Picks the select-all button's 12sp right-to-left text from allSelected, which is fixed when the
 * object is built. The label only switches when a new instance is created with the other value.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.sp

internal class SelectAllButtonLabel(
    private val allSelected: Boolean
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            if (allSelected) "إلغاء تحديد الكل" else "تحديد الكل",
            fontSize = 12.sp,
            style = TextStyle(textDirection = TextDirection.Rtl)
        )
    }
}
