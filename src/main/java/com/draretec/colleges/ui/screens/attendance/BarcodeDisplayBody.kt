/*
 * Draws the attendance display screen from state its caller owns: the caller holds isRotated and
 * the derived rotationAngle, and this body only flips the flag and applies the angle through
 * RotationLayerBlock. The header row stays upright, and only the grid of present students, built
 * by LazyGridContentBuilder, is rotated.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.StudentAttendance

/** The display screen's header (course, count, rotate and close) above the grid of present students. */
@Composable
internal fun BarcodeDisplayBody(
    rotationAngle: State<Float>,
    isRotated: MutableState<Boolean>,
    presentStudents: List<StudentAttendance>,
    scheduleItem: ScheduleItem,
    onDismiss: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(scheduleItem.courseTitle, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                // The count is simply the size of the list passed in, so it reflects whatever the
                // caller counted as present.
                Text("الحاضرون: ${presentStudents.size}", color = Color.White, fontSize = 16.sp)
            }
            // This only flips the flag. The caller turns the flag into rotationAngle, and the grid
            // turns when that state changes.
            IconButton(onClick = { isRotated.value = !isRotated.value }) {
                Icon(Icons.Filled.ScreenRotation, contentDescription = "تدوير", tint = Color.White)
            }
            IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, contentDescription = "إغلاق", tint = Color.White) }
        }
        // Adaptive(160.dp) fits as many columns of at least 160 dp as the width allows. For
        // example, a 600 dp grid has 576 dp after padding, and (576 + 10) / (160 + 10) gives 3
        // columns. The rotation is applied in graphicsLayer, which changes only drawing, so layout
        // and column count stay those of the unrotated grid.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(160.dp),
            modifier = Modifier.weight(1f).graphicsLayer(RotationLayerBlock(rotationAngle)),
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = LazyGridContentBuilder(presentStudents, scheduleItem)
        )
    }
}
