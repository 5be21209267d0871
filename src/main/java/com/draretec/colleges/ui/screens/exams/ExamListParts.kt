/*
 * Holds the time rules and the list pieces of the exams screen. examWindow turns an exam's start
 * and duration into a half-open millisecond range. The over, active and upcoming checks all read
 * that one range, so an exam moves from upcoming to active to over as currentTime passes its start
 * and then its end. The list item composables forward to shared content builders, passing along
 * the dialog and tap state. The headers, empty message, time warning, scroll arrow and fading edge
 * are small pieces of the same list.
 */
package com.draretec.colleges.ui.screens.exams

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamsUiState
import com.draretec.colleges.ui.viewmodels.ExamsViewModel
import com.draretec.colleges.utils.DateTimeUtils

/** The exam's time window [start, end) in ms, or null when its start time does not parse. */
private fun examWindow(exam: Exam): LongRange? {
    // Returns null when startAt does not parse, and each check below then falls back to its own
    // default.
    val start = DateTimeUtils.parseDate(exam.startAt)?.time ?: return null
    // Example: a 90-minute exam starting at S gives S until S + 5,400,000. The last included
    // instant is S + 5,399,999, so the end itself is outside.
    return start until start + exam.durationMinutes * 60000L
}

/**
 * Over from the end instant onward; an exam whose start does not parse is never over.
 */
fun isExamOver(exam: Exam, now: Long): Boolean = examWindow(exam)?.let { now > it.last } ?: false
/**
 * An exam whose start does not parse is never active, so its start button stays disabled.
 */
fun isExamActive(exam: Exam, now: Long): Boolean = examWindow(exam)?.let { now in it } ?: false
/** An exam whose start does not parse counts as upcoming, so it still shows. */
fun isExamUpcoming(exam: Exam, now: Long): Boolean = examWindow(exam)?.let { now < it.first } ?: true
/**
 * Same rule as isExamOver: completion here is judged by time only, not by the attempt status.
 */
fun isExamCompleted(exam: Exam, now: Long): Boolean = isExamOver(exam, now)

/**
 * Builds an ExamsLazyListContent from the list and all the shared state, then applies it to this
 * list scope.
 */
internal fun LazyListScope.filteredExamsItems(
    filteredExams: List<Exam>,
    uiState: State<ExamsUiState>,
    viewModel: ExamsViewModel,
    onNavigateToExam: (String, Boolean) -> Unit,
    context: Context,
    lastTappedExamId: MutableState<String?>,
    unlockTapCount: MutableIntState,
    examToUnlock: MutableState<Exam?>,
    unlockCodeInput: MutableState<String>,
    showUnlockDialog: MutableState<Boolean>,
    onShowUnlockQr: (String, String?) -> Unit,
    onShowSecretCode: (String, String, String?) -> Unit
) = ExamsLazyListContent(filteredExams, uiState, viewModel, onNavigateToExam, context, lastTappedExamId, unlockTapCount,
    examToUnlock, unlockCodeInput, showUnlockDialog, onShowUnlockQr, onShowSecretCode).invoke(this)

/**
 * Renders the single exam by giving ExamItemContent a one-item list and invoking it for index 0.
 */
@Composable
internal fun LazyItemScope.ActiveExamItemContent(
    exam: Exam, viewModel: ExamsViewModel, onNavigateToExam: (String, Boolean) -> Unit, context: Context,
    lastTappedExamId: MutableState<String?>, unlockTapCount: MutableIntState, uiState: State<ExamsUiState>,
    examToUnlock: MutableState<Exam?>, unlockCodeInput: MutableState<String>, showUnlockDialog: MutableState<Boolean>,
    onShowUnlockQr: (String, String?) -> Unit, onShowSecretCode: (String, String, String?) -> Unit
) = ExamItemContent(listOf(exam), viewModel, onNavigateToExam, context, lastTappedExamId, unlockTapCount, uiState,
    examToUnlock, unlockCodeInput, showUnlockDialog, onShowUnlockQr, onShowSecretCode).invoke(this, 0)

/**
 * Completed exams use exactly the same rendering as active ones.
 */
@Composable
internal fun LazyItemScope.CompletedExamItemContent(
    exam: Exam, viewModel: ExamsViewModel, onNavigateToExam: (String, Boolean) -> Unit, context: Context,
    lastTappedExamId: MutableState<String?>, unlockTapCount: MutableIntState, uiState: State<ExamsUiState>,
    examToUnlock: MutableState<Exam?>, unlockCodeInput: MutableState<String>, showUnlockDialog: MutableState<Boolean>,
    onShowUnlockQr: (String, String?) -> Unit, onShowSecretCode: (String, String, String?) -> Unit
) = ActiveExamItemContent(exam, viewModel, onNavigateToExam, context, lastTappedExamId, unlockTapCount, uiState,
    examToUnlock, unlockCodeInput, showUnlockDialog, onShowUnlockQr, onShowSecretCode)

/** An upcoming exam can be downloaded ahead; opening it and the unlock gesture do nothing yet. */
@Composable
internal fun UpcomingExamItemContent(
    exam: Exam, viewModel: ExamsViewModel, onNavigateToExam: (String, Boolean) -> Unit, uiState: State<ExamsUiState>,
    onShowUnlockQr: (String, String?) -> Unit, onShowSecretCode: (String, String, String?) -> Unit
) = ExamCard(
    exam = exam,
    onClick = NoOpAction,
    onDownload = DownloadExamAction(viewModel, exam),
    onTap = OpenExamWithFlagAction(onNavigateToExam, exam),
    onUnlockTap = NoOpAction2,
    isVerified = uiState.value.isTimeVerified,
    currentTime = uiState.value.currentTime,
    isPrivileged = uiState.value.userRole in STAFF_ROLES,
    onShowQr = FetchUnlockQrAction(viewModel, exam, onShowUnlockQr),
    onShowSecretCode = ShowSecretCodeAction(onShowSecretCode, exam),
    viewModel = viewModel
)

/**
 * Roles are matched against userRole by exact, case-sensitive string equality.
 */
internal val STAFF_ROLES = setOf("Teacher", "Head of Department", "Admin", "Course Coordinator", "Developer")

@Composable
private fun SectionHeader(text: String) =
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 4.dp))

@Composable
internal fun ActiveExamsHeader() = SectionHeader("الامتحانات الجارية")

@Composable
internal fun UpcomingExamsHeader() = SectionHeader("الامتحانات القادمة")

@Composable
internal fun CompletedExamsHeader() = SectionHeader("الامتحانات المنتهية")

@Composable
internal fun NoExamsMessage() = Text("لا توجد امتحانات حالياً", modifier = Modifier.fillMaxWidth().padding(32.dp))

/** Warns when the clock has not been checked against the server or the device clock was moved. */
@Composable
internal fun TimeIntegrityWarnings(isVerified: Boolean, isManipulated: Boolean) {
    // An unverified clock takes precedence over a moved clock; with neither, the function returns
    // before drawing anything.
    val text = when {
        !isVerified -> "لم يتم التحقق من الوقت مع الخادم. يرجى الاتصال بالإنترنت وتحديث القائمة."
        isManipulated -> "تم اكتشاف تغيير في ساعة الجهاز. يتم اعتماد وقت الخادم."
        else -> return
    }
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
    ) {
        androidx.compose.foundation.layout.Row(modifier = Modifier.padding(12.dp)) {
            Icon(Icons.Default.Warning, contentDescription = null, tint = MaterialTheme.colorScheme.error)
            Text(text, modifier = Modifier.padding(start = 8.dp), color = MaterialTheme.colorScheme.onErrorContainer)
        }
    }
}

/**
 * The auto-mirrored arrow flips with the layout direction.
 */
@Composable
internal fun ScrollHintArrow(modifier: Modifier = Modifier) =
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null, modifier = modifier,
        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f))

/** Fades the row out at both ends so it reads as scrollable. */
internal fun Modifier.horizontalFadingEdge(): Modifier = this
    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        drawContent()
        // Each fade covers 24dp of the width, capped at half so the two inner stops never cross.
        // Example: 24dp is 72px at density 3, so a 720px row fades over 0.1 of the width at each
        // end.
        val edge = (24.dp.toPx() / size.width).coerceAtMost(0.5f)
        // DstIn keeps the drawn content only where the gradient is opaque. The offscreen layer
        // above limits this to the row's own pixels, not to whatever lies behind it.
        drawRect(
            Brush.horizontalGradient(0f to Color.Transparent, edge to Color.Black, 1f - edge to Color.Black, 1f to Color.Transparent),
            blendMode = BlendMode.DstIn
        )
    }
