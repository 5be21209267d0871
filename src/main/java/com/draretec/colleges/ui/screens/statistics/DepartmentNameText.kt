/*
 * Builds column-scoped composable content that shows one department's name as right-to-left text.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import com.draretec.colleges.data.models.Department

/**
 * Returns content for a ColumnScope slot instead of drawing directly, keeping the given department
 * for later composition.
 */
internal fun DepartmentNameText(department: Department): @Composable (ColumnScope.() -> Unit) =
    @Composable {
        // A null name falls back to an empty string; text direction is fixed to right-to-left and
        // 12 dp of padding surrounds it.
        Text(
            text = department.name ?: "",
            modifier = Modifier.Companion.padding(12.dp),
            style = TextStyle(textDirection = TextDirection.Rtl)
        )
    }
