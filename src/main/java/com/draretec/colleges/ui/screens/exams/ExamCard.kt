/*
 * Renders one exam as a card. Its status line and main button are chosen from attemptStatus, the
 * exam's time window and whether results are released. The main button branches are tried in
 * order, so a finished or pending attempt wins over an ended exam. An ended exam with any other
 * status shows neither start nor download. Staff roles get extra buttons that hand the exam title
 * or unlock code to the caller.
 */
package com.draretec.colleges.ui.screens.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.viewmodels.ExamsViewModel
import com.draretec.colleges.utils.DateTimeUtils

/**
 * One exam with the action its state allows: download, start, retry an upload waiting offline, or
 * view results once released. The card itself takes the hidden unlock taps; staff also get the
 * unlock QR and the secret code.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ExamCard(
    exam: Exam,
    onClick: () -> Unit,
    onDownload: () -> Unit,
    onTap: () -> Unit,
    onUnlockTap: () -> Unit,
    isVerified: Boolean,
    currentTime: Long,
    isPrivileged: Boolean,
    onShowQr: (String) -> Unit,
    onShowSecretCode: (String) -> Unit,
    viewModel: ExamsViewModel
) {
    val status = exam.attemptStatus
    val over = isExamOver(exam, currentTime)
    // The whole card reports taps to onUnlockTap. A null indication with its own interaction
    // source gives no ripple, so the gesture leaves no visible trace.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(remember { MutableInteractionSource() }, null, onClick = onUnlockTap)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(exam.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            exam.courseName?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            Text("الموعد: ${DateTimeUtils.formatDate(exam.startAt)} • المدة: ${exam.durationMinutes} دقيقة", style = MaterialTheme.typography.bodySmall)
            // Known statuses map to fixed labels. Any other status, including null, shows the
            // ended label only once the window has passed, and otherwise shows no label.
            val statusText = when (status) {
                "completed" -> "تم التسليم"
                "completed_violation" -> "مغلق بسبب مخالفة"
                "pending_upload", "pending_violation" -> "بانتظار رفع الإجابات"
                "downloaded", "started", "unlocked" -> "تم التحميل"
                else -> if (over) "انتهى الامتحان" else null
            }
            statusText?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge) }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // No release time means results are released. A release time that fails to parse
                // becomes 0, so it counts as released too. Example: a release at 10:00 with
                // currentTime at 09:59 hides the result button.
                val released = exam.resultReleaseAt?.let { (DateTimeUtils.parseDate(it)?.time ?: 0L) <= currentTime } ?: true
                when {
                    status == "completed" || status == "completed_violation" ->
                        if (released) OutlinedButton(onClick = onTap) { Text("عرض النتيجة") }
                    status == "pending_upload" || status == "pending_violation" ->
                        Button(onClick = { viewModel.retrySubmission(exam.id) }) { Text("إعادة الرفع") }
                    over -> Unit
                    // An exam file on the device counts as downloaded whatever the status says.
                    // Start is enabled only with a server-verified clock and currentTime inside
                    // [start, end).
                    status == "downloaded" || status == "started" || status == "unlocked" || viewModel.hasExamFile(exam.id) ->
                        Button(onClick = onClick, enabled = isVerified && isExamActive(exam, currentTime)) { Text("بدء الامتحان") }
                    else -> Button(onClick = onDownload) { Text("تحميل الامتحان") }
                }
                if (isPrivileged) {
                    OutlinedButton(onClick = { onShowQr(exam.title) }) { Text("رمز QR") }
                    // The secret code button appears only when the exam carries an unlockCode.
                    exam.unlockCode?.let { code -> OutlinedButton(onClick = { onShowSecretCode(code) }) { Text("الرمز السري") } }
                }
            }
        }
    }
}
