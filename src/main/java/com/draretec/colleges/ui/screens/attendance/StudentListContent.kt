package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.draretec.colleges.data.models.Student

/**
 * Renders the filtered student list as clickable cards; selecting one clears the search query.
 */
internal class StudentListContent(
    private val filteredStudents: List<Student>,
    private val onStudentSelected: (Student) -> Unit,
    private val searchQuery: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Keys must be unique within filteredStudents: the barcode (roll number) is used, or the
        // position and name when it is empty, and Compose lazy lists reject a repeated key.
        scope.itemsIndexed(
            items = filteredStudents,
            key = { index, student -> student.barcode?.takeIf { it.isNotEmpty() } ?: (index to student.name) },
            itemContent = { _, student ->
                Card(
                    onClick = remember(onStudentSelected, student) { {
                        // The query is cleared before the callback, so onStudentSelected already
                        // sees it empty; the enclosing remember rebuilds this handler only when
                        // the callback or student changes.
                        searchQuery.value = ""
                        onStudentSelected(student)
                    } },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant,
                    ),
                ) {
                    // Only the name is shown, even when the card is keyed by barcode.
                    Text(
                        text = student.name,
                        modifier = Modifier.padding(12.dp),
                    )
                }
            },
        )
    }
}
