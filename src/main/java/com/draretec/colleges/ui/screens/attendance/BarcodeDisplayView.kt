package com.draretec.colleges.ui.screens.attendance

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.StudentAttendance
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel
import java.util.Date

/**
 * Shows a full-width dialog of the present students, newest scan first. A student with no
 * scanTime is sorted as if scanned at the epoch, so those cards come last.
 */
@Composable
fun BarcodeDisplayView(
    scheduleItem: ScheduleItem,
    attendances: List<StudentAttendance>,
    onDismiss: () -> Unit,
    model: AttendanceViewModel? = null
) {
    // فلترة الطلاب الحاضرين فقط وترتيبهم زمنياً (الأحدث أولاً)
    val presentStudents = attendances.filter { it.isPresent }.sortedByDescending { it.scanTime ?: Date(0) }
    
    val context = LocalContext.current
    
    // Rotation toggle for Portrait/Landscape
    val isRotated = remember { mutableStateOf(false) }
    // Animates between 0 and 90 degrees each time isRotated flips.
    val rotationAngle = animateFloatAsState(targetValue = if (isRotated.value) 90f else 0f)
    
    val focusRequester = remember { FocusRequester() }
    
    // The right-to-left direction is provided outside the Dialog, so the dialog content lays out
    // right-to-left whatever the device locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Back dismisses the dialog but a tap outside does not. Turning off the platform width
        // lets the content span the screen.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            // Inside the dialog's own composition, so the focus target exists when this runs. The
            // Unit key makes it run once, when the dialog content first enters composition.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }
            BarcodeDisplayContent(
                focusRequester = focusRequester,
                viewModel = model,
                rotationAngle = rotationAngle,
                isRotated = isRotated,
                presentStudents = presentStudents,
                scheduleItem = scheduleItem,
                onDismiss = onDismiss
            )
        }
    }
}

/**
 * A student counts as a different section only when they have section names, the lecture's
 * sections are given, and none of them (joined with "،") is among them. A sectionName of
 * "غير محدد" never counts. The attendance list uses the same rule.
 */
internal fun inOtherSection(student: Student, lectureSections: String?) =
    student.sectionNames.isNotEmpty() && lectureSections != null &&
            lectureSections.split("،").none { it.trim() in student.sectionNames } && student.sectionName != "غير محدد"

@Composable
fun StudentDisplayCard(attendance: StudentAttendance, currentSection: String?) {
    val student = attendance.student
    val isAgainstUniform = attendance.isAgainstUniform
    val isDifferentSection = inOtherSection(student, currentSection)

    // ألوان الخلفية
    val containerColor = when {
        // The order of the branches sets priority: a different section outranks a uniform
        // violation. The colour, stroke, icon and status whens must keep this same order, or a
        // card's colours and label will disagree.
        isDifferentSection -> Color(0xFFFFB300) // كهرماني
        isAgainstUniform -> Color(0xFFFFCC80)   // برتقالي فاتح
        else -> Color(0xFFC8E6C9)               // أخضر فاتح
    }
    
    // ألوان الإطار والأيقونة ونص الحالة
    val strokeColor = when {
        isDifferentSection -> Color(0xFFFF6F00) // برتقالي داكن
        isAgainstUniform -> Color(0xFFE65100)   // برتقالي غامق
        else -> Color(0xFF2E7D32)               // أخضر داكن
    }

    val contentColor = Color.Black

    // الأيقونة المرافقة
    val icon = when {
        isDifferentSection -> Icons.Default.Groups
        isAgainstUniform -> Icons.Default.Warning
        else -> Icons.Default.CheckCircle
    }
    val statusText = when {
        isDifferentSection -> "شعبة أخرى"
        isAgainstUniform -> "مخالف"
        else -> "حاضر"
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = containerColor,
        border = BorderStroke(2.dp, strokeColor)
    ) {
        Column(
            modifier = Modifier.padding(16.dp).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The status text below states the same thing, so the icon has no description.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = strokeColor
            )
            Spacer(modifier = Modifier.height(8.dp))
            // اسم الطالب بحجم كبير
            Text(
                text = student.name ?: "طالب غير معروف",
                color = contentColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            
            Spacer(modifier = Modifier.height(4.dp))
            
            // الحالة (حاضر / مخالف / شعبة أخرى)
            Text(
                text = statusText,
                color = strokeColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
