/*
 * Renders one summary card for a lazy list. One side of the row shows a label with the number of
 * students, and the other shows either a small spinner or a refresh button. The list, loading flag
 * and view model are fixed when the object is built, so showing new values needs a new instance. A
 * refresh click goes through RefreshStudentsAction to the view model's loading method.
 */
package com.draretec.colleges.ui.screens.students

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.ui.viewmodels.ProfileViewModel

internal class StudentsItemContent(
    private val students: List<Student>,
    private val isLoading: Boolean,
    private val profileViewModel: ProfileViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The count comes from students.size at each recomposition, so 12 students show
                // the label followed by 12, and an empty list shows 0.
                Text(
                    text = "إجمالي الطلاب: ${this@StudentsItemContent.students.size}",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
                // While loading, the refresh button is replaced by a small spinner
                if (this@StudentsItemContent.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color(0xFF007AFF),
                        strokeWidth = 2.dp,
                    )
                } else {
                    // A new RefreshStudentsAction is built on each recomposition. The button only
                    // exists while isLoading is false, so no load can be started from this card
                    // during loading.
                    IconButton(
                        onClick = RefreshStudentsAction(this@StudentsItemContent.profileViewModel),
                        content = {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = null,
                            )
                        },
                    )
                }
            }
        }
    }
}
