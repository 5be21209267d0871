/*
 * Draws the session attendance screens: small stat cards, one card per student's attendance, and
 * two full-width dialogs. SessionAttendanceDialog forces a right-to-left layout on everything it
 * hosts and hands the session, the attendance state and the view model to
 * SessionAttendanceContent. AddStudentDialog loads the available students once through the view
 * model and narrows them to the session's stage. It keeps the search text, section filter,
 * selection and add-all flag in state holders and passes those down to AddStudentDialogContent,
 * which can read and change them. Card colours follow the status keys "success", "danger" and
 * "warning", each mapped onto a Material color-scheme role.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.data.models.SessionAttendance
import com.draretec.colleges.data.models.Student
import com.draretec.colleges.ui.viewmodels.SessionAttendanceState
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

/**
 * Shows one figure with its caption under it, in a bordered and lightly shadowed card. The value
 * is drawn in the caller's color, and the title uses the theme's variant text color; both use
 * right-to-left text direction.
 */
@Composable
fun StatCard(
    title: String,
    value: String,
    color: Color
) {
    // Reading the scheme once keeps the border, container and caption colours in step with the
    // current theme.
    val colorScheme = MaterialTheme.colorScheme

    Card(
        modifier = Modifier
            .border(1.5.dp, colorScheme.outline.copy(alpha = 0.2f), RoundedCornerShape(12.dp))
            .shadow(elevation = 2.dp, shape = RoundedCornerShape(12.dp), spotColor = Color.Black.copy(alpha = 0.05f)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(
            modifier = Modifier
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = value,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = color,
                // إصلاح النص العربي
                style = androidx.compose.ui.text.TextStyle(
                    textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                )
            )
            Text(
                text = title,
                fontSize = 12.sp,
                color = colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                // إصلاح النص العربي
                style = androidx.compose.ui.text.TextStyle(
                    textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
                )
            )
        }
    }
}

/**
 * Shows one attendance row, with the student's identity on the start side and status, time and an
 * optional note on the end side. The background is tinted by the status key. The two action
 * buttons appear only for a present student and only when a view model is supplied, so passing
 * null gives a card without actions.
 */
@Composable
fun StudentAttendanceCard(
    student: SessionAttendance,
    sessionId: String,
    viewModel: SessionsViewModel? = null
) {
    val colorScheme = MaterialTheme.colorScheme

    // إنشاء TextStyle لدعم RTL مرة واحدة
    val rtlTextStyleMedium = remember {
        TextStyle(textDirection = TextDirection.Rtl)
    }
    val rtlTextStyleGray = remember {
        TextStyle(textDirection = TextDirection.Rtl)
    }
    val rtlTextStyleSmall = remember {
        TextStyle(textDirection = TextDirection.Rtl)
    }

    // The key from getStatusColor picks the container: "success" gives primaryContainer, "danger"
    // gives errorContainer and "warning" gives tertiaryContainer. Any other key falls back to the
    // plain surface. The status text below uses the matching stronger roles for its color.
    val containerColor = when (student.getStatusColor()) {
        "success" -> colorScheme.primaryContainer
        "danger" -> colorScheme.errorContainer
        "warning" -> colorScheme.tertiaryContainer
        else -> colorScheme.surface
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.5.dp, colorScheme.outline.copy(alpha = 0.2f), RoundedCornerShape(12.dp))
            .shadow(elevation = 2.dp, shape = RoundedCornerShape(12.dp), spotColor = Color.Black.copy(alpha = 0.05f)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = containerColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the identity column the leftover width, so the status column keeps
            // its natural size and long names wrap instead of pushing it aside.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(
                    text = student.fullName,
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    style = rtlTextStyleMedium
                )
                Text(
                    text = student.barcode,
                    fontSize = 12.sp,
                    color = colorScheme.onSurfaceVariant,
                    style = rtlTextStyleGray
                )
                // sectionNames can be null here, and a fixed "not specified" label is shown in
                // that case.
                Text(
                    text = student.sectionNames ?: "غير محدد",
                    fontSize = 12.sp,
                    color = colorScheme.onSurfaceVariant,
                    style = rtlTextStyleGray
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = student.getStatusText(),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    color = when (student.getStatusColor()) {
                        "success" -> colorScheme.primary
                        "danger" -> colorScheme.error
                        "warning" -> colorScheme.tertiary
                        else -> colorScheme.onSurfaceVariant
                    },
                    style = rtlTextStyleMedium
                )
                Text(
                    text = student.getFormattedTime(),
                    fontSize = 12.sp,
                    color = colorScheme.onSurfaceVariant,
                    style = rtlTextStyleGray
                )
                // The note line is hidden when getFormattedNote returns its fixed no-notes text,
                // so this comparison must match that text exactly. When a note exists, the
                // formatter runs twice.
                if (student.getFormattedNote() != "لا توجد ملاحظات") {
                    Text(
                        text = student.getFormattedNote(),
                        fontSize = 11.sp,
                        color = colorScheme.onSurfaceVariant,
                        style = rtlTextStyleSmall
                    )
                }
                // Both buttons need status to be exactly "present" and a non-null view model. The
                // first button's click handler is built by StudentAttendanceCardAbsentAction from
                // the same view model, session id and row. The second button calls
                // markStudentPresent with the same three values.
                if (student.status == "present" && viewModel != null) {
                    Spacer(modifier = Modifier.height(4.dp))
                    IconButton(
                        onClick = StudentAttendanceCardAbsentAction(viewModel, sessionId, student),
                        modifier = Modifier.size(32.dp)
                    ) {
                        StudentAttendanceCardPresentIcon(colorScheme)
                    }
                    IconButton(
                        onClick = { markStudentPresent(viewModel, sessionId, student) },
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(
                            Icons.Default.CheckCircle,
                            contentDescription = "تأكيد النوع",
                            tint = colorScheme.primary,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Opens a dialog with the platform default width turned off, so the content can span the screen.
 * It provides a right-to-left LayoutDirection, so Start, End and row order mirror for all content
 * inside. The color scheme is read outside the Dialog and passed down explicitly. Dismissal goes
 * to onDismiss, and viewModel defaults to the Hilt-provided instance.
 */
@Composable
fun SessionAttendanceDialog(
    session: Session,
    attendanceState: SessionAttendanceState,
    onDismiss: () -> Unit,
    onClearError: () -> Unit,
    viewModel: SessionsViewModel = hiltViewModel()
) {
    val colorScheme = MaterialTheme.colorScheme

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            SessionAttendanceContent(
                session = session,
                attendanceState = attendanceState,
                onDismiss = onDismiss,
                onClearError = onClearError,
                viewModel = viewModel,
                colorScheme = colorScheme
            )
        }
    }
}

@Composable
fun AddStudentDialog(
    sessionId: String,
    sessionStageName: String?,
    existingStudents: List<String>,
    onStudentSelected: (Student) -> Unit,
    onDismiss: () -> Unit,
    viewModel: SessionsViewModel
) {
    // These are kept as State objects rather than delegated properties so that the same holders
    // can be handed to AddStudentDialogContent for reading and writing. students is also delegated
    // locally so this function can assign it directly.
    val searchQueryState = remember { mutableStateOf("") }
    val studentsState = remember { mutableStateOf<List<Student>>(emptyList()) }
    var students by studentsState
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val selectedStudentsState = remember { mutableStateOf<Set<String>>(emptySet()) }
    val isAddingAllState = remember { mutableStateOf(false) }
    val selectedSectionFilterState = remember { mutableStateOf<String?>(null) } // فلتر الشعبة

    // الحصول على قائمة الشعبات المتاحة
    val availableSections = remember(students) {
        students.flatMap { student ->
            student.sectionNames
        }.distinct().sorted()
    }

    // جلب جميع الطلاب وفلترتهم حسب المرحلة
    LaunchedEffect(Unit) {
        // Because the effect is keyed on Unit, the fetch runs once when the dialog enters
        // composition, and a later change to sessionStageName does not fetch again. The loading
        // flag is set and any old error cleared before the request; finally clears the flag after
        // success, failure or exception alike.
        isLoading = true
        errorMessage = null
        try {
            val result = viewModel.getAllAvailableStudents()
            if (result.isSuccess) {
                val allStudentsResponse = result.getOrNull()
                // A successful result with a null body or null data becomes an empty list, which
                // then reaches the no-students message below.
                var filteredStudents = allStudentsResponse?.data ?: emptyList()

                // طباعة معلومات debug
                android.util.Log.d("AddStudentDialog", "إجمالي الطلاب: ${filteredStudents.size}")
                android.util.Log.d("AddStudentDialog", "مرحلة الجلسة: '$sessionStageName'")

                // طباعة stage_name للمساعدة في التشخيص
                if (filteredStudents.isNotEmpty()) {
                    android.util.Log.d("AddStudentDialog", "أمثلة على stage_name للطلاب:")
                    filteredStudents.take(3).forEach { student ->
                        android.util.Log.d("AddStudentDialog", "  - ${student.name}: stageName='${student.stageName}'")
                    }
                }

                // فلترة حسب المرحلة إلى الطلاب المتاحين
                if (!sessionStageName.isNullOrEmpty()) {
                    // Both stage names are trimmed. A student matches when the stages are equal
                    // ignoring case, when the student's stage contains the session's, or when the
                    // session's stage contains a non-empty student stage. For example, session
                    // "Stage 3" matches "stage 3 morning" by the second rule and "Stage" by the
                    // third. A student with no stage becomes "" and fails all three rules. A
                    // session stage made only of spaces trims to "", which every student's stage
                    // contains, so no one is filtered out.
                    val trimmedStageName = sessionStageName.trim()
                    filteredStudents = filteredStudents.filter { student ->
                        val studentStageName = student.stageName?.trim() ?: ""
                        val matches = studentStageName.equals(trimmedStageName, ignoreCase = true) ||
                                    studentStageName.contains(trimmedStageName, ignoreCase = true) ||
                                    (studentStageName.isNotEmpty() && trimmedStageName.contains(studentStageName, ignoreCase = true))

                        if (!matches && studentStageName.isNotEmpty()) {
                            android.util.Log.d("AddStudentDialog", "عدم تطابق: '$studentStageName' != '$trimmedStageName'")
                        }

                        matches
                    }

                    android.util.Log.d("AddStudentDialog", "بعد الفلترة: ${filteredStudents.size} طالب")
                }

                students = filteredStudents

                // When no students remain, the message depends on whether a stage filter was
                // applied. The filtered message also reports the count fetched before filtering;
                // for example, 40 fetched and 0 in the stage gives a message naming the stage and
                // the number 40.
                if (students.isEmpty()) {
                    errorMessage = if (sessionStageName.isNullOrEmpty()) {
                        "لا يوجد طلاب متاحين"
                    } else {
                        val totalStudents = allStudentsResponse?.data?.size ?: 0
                        "لا يوجد طلاب متاحين في المرحلة: $sessionStageName\n(تم جلب $totalStudents طالب إجمالي)"
                    }
                }
            } else {
                // A failed result shows the exception's message, or a generic fetch-failure text
                // when there is no message.
                errorMessage = result.exceptionOrNull()?.message ?: "فشل في جلب الطلاب"
            }
        } catch (e: Exception) {
            android.util.Log.e("AddStudentDialog", "خطأ في جلب الطلاب", e)
            errorMessage = "خطأ في جلب الطلاب: ${e.message}"
        } finally {
            isLoading = false
        }
    }

    val colorScheme = MaterialTheme.colorScheme

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The card fills the width and 80% of the available height, and the 16dp padding is
        // applied inside that area, before the border.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.8f)
                .padding(16.dp)
                .border(1.5.dp, colorScheme.outline.copy(alpha = 0.2f), RoundedCornerShape(16.dp))
                .shadow(elevation = 4.dp, shape = RoundedCornerShape(16.dp), spotColor = Color.Black.copy(alpha = 0.1f)),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // isLoading and errorMessage are passed as plain values, so the child cannot change
            // them. The other holders are passed as State objects that the child may update.
            // existingStudents and onStudentSelected are forwarded unchanged.
            AddStudentDialogContent(
                existingStudents = existingStudents,
                onDismiss = onDismiss,
                studentsState = studentsState,
                searchQuery = searchQueryState,
                selectedSectionFilter = selectedSectionFilterState,
                availableSections = availableSections,
                selectedStudents = selectedStudentsState,
                isAddingAll = isAddingAllState,
                viewModel = viewModel,
                sessionId = sessionId,
                isLoading = isLoading,
                errorMessage = errorMessage,
                onStudentSelected = onStudentSelected
            )
        }
    }
}
