/*
 * Draws, as a lazy list item, a label that counts the filtered local lectures, using the theme's
 * onSurfaceVariant color and medium 14sp text.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.data.local.database.LocalLectureEntity

internal class LocalLectureCountLabel(
    private val selectedCourseFilter: String?,
    private val filteredLocalLectures: List<LocalLectureEntity>,
    private val colorScheme: ColorScheme
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The label is the count followed by a fixed suffix. When a course filter is set, a dash
        // and the filter name are added, so 3 lectures filtered by "Math" end in " - Math".
        val labelText = if (selectedCourseFilter != null) {
            "${filteredLocalLectures.size} محاضرة محلية - $selectedCourseFilter"
        } else {
            "${filteredLocalLectures.size} محاضرة محلية"
        }

        Text(
            text = labelText,
            modifier = Modifier.padding(bottom = 8.dp),
            color = colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
