/*
 * Draws one student as a selectable card row in a lazy list, finding the student by index in the
 * given list. Selection lives in a shared MutableState that holds a set of barcodes. Reading it
 * during composition sets the highlight, the checkbox state and whether an add button shows.
 * Tapping the card or the checkbox writes a new set back, which recomposes every row that reads
 * it. Students whose barcode is null can never enter the set, and the add button passes the
 * student to onStudentSelected instead of changing the set.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.data.models.Student

class StudentItemContent(
    private val items: List<Student>,
    private val colorScheme: ColorScheme,
    private val selectedStudents: MutableState<Set<String>>,
    private val onStudentSelected: Function1<Student, Unit>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, since an index out of range makes the list lookup
        // throw.
        val student = items[index]
        // Membership is checked by barcode only, so two students with the same barcode are
        // selected or cleared together.
        val isSelected = selectedStudents.value.contains(student.barcode)
        val modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Toggle this student's barcode in the selection
                student.barcode?.let { barcode ->
                    selectedStudents.value = if (isSelected) {
                        // The set is replaced rather than changed in place, and assigning the new
                        // set to value is what triggers recomposition; for example {"A1","B2"}
                        // minus "A1" gives {"B2"}.
                        selectedStudents.value - barcode
                    } else {
                        // Adding a barcode that is already present leaves the set unchanged.
                        selectedStudents.value + barcode
                    }
                }
            }
            .border(1.5.dp, colorScheme.outline.copy(alpha = 0.2f), RoundedCornerShape(12.dp))
            .shadow(
                elevation = 2.dp,
                shape = RoundedCornerShape(12.dp),
                spotColor = Color.Black.copy(alpha = 0.05f)
            )
        val shape = RoundedCornerShape(
            12.dp
        )
        // Selected rows use the primary container color and all other rows use the surface color.
        val cardColor = CardDefaults.cardColors(
            containerColor = if (isSelected) colorScheme.primaryContainer else colorScheme.surface
        )
        val cardElevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
        Card(
            modifier = modifier,
            shape = shape,
            colors = cardColor,
            elevation = cardElevation
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The card click flips the isSelected value read at this composition, while this
                // handler adds or removes according to the checked value that Checkbox passes;
                // both lead to the same set, and a null barcode makes both do nothing.
                Checkbox(
                    checked = isSelected,
                    onCheckedChange = { checked ->
                        student.barcode?.let { barcode ->
                            selectedStudents.value = if (checked) {
                                selectedStudents.value + barcode
                            } else {
                                selectedStudents.value - barcode
                            }
                        }
                    },
                    modifier = Modifier.size(24.dp)
                )
                // Weight 1 lets the text column take all the width left over by the checkbox and
                // the optional add button.
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start
                ) {
                    // A fixed fallback text is shown when the name is null.
                    Text(
                        text = student.name ?: "\u063a\u064a\u0631 \u0645\u062d\u062f\u062f",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        style = TextStyle(textDirection = TextDirection.Rtl)
                    )
                    // A null barcode shows as an empty line.
                    Text(
                        text = student.barcode ?: "",
                        fontSize = 12.sp,
                        color = colorScheme.onSurfaceVariant,
                        style = TextStyle(textDirection = TextDirection.Rtl)
                    )
                    // The stage line, with its fixed prefix, appears only when stageName is not
                    // null.
                    if (student.stageName != null) {
                        Text(
                            text = "\u0627\u0644\u0645\u0631\u062d\u0644\u0629: " + student.stageName,
                            fontSize = 11.sp,
                            color = colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                            style = TextStyle(textDirection = TextDirection.Rtl)
                        )
                    }
                }
                // The add button appears only for unselected students, and tapping it calls
                // onStudentSelected without changing selectedStudents.
                val condition = !isSelected
                if (condition) {
                    IconButton(onClick = { onStudentSelected(student) }) {
                        Icon(
                            imageVector = Icons.Default.Add,
                            contentDescription = null,
                            tint = colorScheme.primary
                        )
                    }
                }
            }
        }
    }
}
