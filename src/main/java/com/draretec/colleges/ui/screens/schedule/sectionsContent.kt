/*
 * Builds column content that lists filter sections as checkbox rows, or shows a hint when there is
 * nothing to list. It reads three shared states. The chosen lecture type gates the list, the
 * available sections supply the rows, and the set of selected section ids decides which rows
 * appear checked. Toggling is left to handlers from toggleSectionClick and toggleSectionCheck, and
 * both receive the selected-ids state.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draretec.colleges.data.models.FilterSection

internal fun sectionsContent(
    lectureType: MutableState<String?>,
    availableSections: MutableState<List<FilterSection>>,
    selectedSectionIds: MutableState<Set<String>>
): (@Composable ColumnScope.() -> Unit) = {
                if (lectureType.value == null) {
                    // With no lecture type chosen, a hint asks the user to pick one first, even if
                    // sections are already loaded.
                    Text(
                        text = "يرجى اختيار نوع المحاضرة أولاً",
                        modifier = Modifier.padding(8.dp),
                        color = Color(0xFF666666),
                        fontSize = 12.sp
                    )
                } else if (availableSections.value.isEmpty()) {
                    // When a type is chosen but the list is empty, a hint says the type has no
                    // sections.
                    Text(
                        text = "لا توجد شعب متاحة للنوع المختار",
                        modifier = Modifier.padding(8.dp),
                        color = Color(0xFF666666),
                        fontSize = 12.sp
                    )
                } else {
                    // Rows follow list order, and a section is checked only when its id is in the
                    // selected set, so sections with duplicate ids share one check state.
                    availableSections.value.forEach { section ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .selectable(
                                    selected = selectedSectionIds.value.contains(section.id),
                                    onClick = remember(section) { toggleSectionClick(section, selectedSectionIds) }
                                )
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The checkbox and the row read the same set, so they stay in step.
                            // Their handlers are remembered per section, so each one is rebuilt
                            // only when its section changes.
                            Checkbox(
                                checked = selectedSectionIds.value.contains(section.id),
                                onCheckedChange = remember(section) { toggleSectionCheck(section, selectedSectionIds) }
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = section.name,
                                fontSize = 14.sp
                            )
                        }
                    }
                }
            }
