package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.FilterAlt
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

/**
 * Title row of the sessions card: icon, title, a refresh button and a
 * button that toggles the filter panel.
 *
 * @param viewModel          The [SessionsViewModel] used for refresh.
 * @param searchTerm         Current search query.
 * @param selectedDepartment Currently selected department filter.
 * @param selectedCourse     Currently selected course filter.
 * @param selectedSection    Currently selected section filter.
 * @param selectedStage      Currently selected stage filter.
 * @param showFilters        Whether the filter panel is expanded (mutable).
 */
internal class SessionsHeaderContent(
    private val viewModel: SessionsViewModel,
    private val searchTerm: MutableState<String>,
    private val selectedDepartment: MutableState<String>,
    private val selectedCourse: MutableState<String>,
    private val selectedSection: MutableState<String>,
    private val selectedStage: MutableState<String>,
    private val showFilters: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    /**
     * The card's ColumnScope arrives as `card` but is never read; the whole header is this one
     * Row.
     */
    @Composable
    override fun invoke(card: ColumnScope) {
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Null contentDescription marks the icon as decorative, so screen readers skip it and
            // the title beside it carries the meaning.
            Icon(
                Icons.Default.Event,
                null,
                modifier = Modifier.size(24.dp),
                tint = Color.White,
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) lets the title take all leftover width, which pushes the two buttons to
            // the row's end. TextDirection.Rtl lays the Arabic title out right-to-left whatever
            // the device locale.
            Text(
                "الجلسات والإحصائيات",
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
                color = Color.White,
                textAlign = TextAlign.Start,
                style = androidx.compose.ui.text.TextStyle(
                    textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                ),
                modifier = Modifier.weight(1f),
            )
            // States are read at click time, so the refresh keeps the current filters.
            IconButton(
                onClick = SessionsScreenRefreshAction(viewModel, searchTerm, selectedDepartment, selectedCourse,
                    selectedSection, selectedStage),
            ) {
                Icon(Icons.Default.Refresh, contentDescription = "تحديث",
                    tint = Color.White)
            }
            // The lambda is remembered without keys, so it keeps the showFilters captured on first
            // composition. It reads .value on each click, so every toggle flips the current value.
            IconButton(
                onClick = remember { { showFilters.value = !showFilters.value } },
            ) {
                // FilterList shows while the panel is open, FilterAlt while it is closed.
                Icon(
                    if (showFilters.value) Icons.Default.FilterList else Icons.Default.FilterAlt,
                    contentDescription = "الفلاتر",
                    tint = Color.White,
                )
            }
        }
    }
}
