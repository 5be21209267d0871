/*
 * Drives one exam attempt, or its review, from ExamTakingViewModel's ui state. A launched effect
 * starts the exam for the given id and mode, and every later change arrives through that state.
 * While on screen the window is made secure and kept awake, system bars are hidden outside review,
 * and pause and resume events are passed to the view model. The body shows the current question or
 * a spinner. The dialogs below react to flags in the same state: submit confirmation, termination,
 * offline save, and the QR lock with its scanner overlay.
 */
package com.draretec.colleges.ui.screens.exams

import android.graphics.BitmapFactory
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.draretec.colleges.data.models.Question
import com.draretec.colleges.data.models.QuestionType
import com.draretec.colleges.ui.viewmodels.ExamTakingViewModel
import com.draretec.colleges.utils.SecurityUtils

/**
 * Takes an exam question by question (or reviews its results): the screen is kept awake and
 * secure, leaving the app is reported to the view model, and the exam's dialogs are shown here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExamTakingScreen(
    examId: String,
    isReviewMode: Boolean,
    onFinish: () -> Unit,
    viewModel: ExamTakingViewModel = hiltViewModel()
) {
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val context = LocalContext.current
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Shared with the bottom controls; this screen never reads it itself.
    val isBarcodeExpanded = remember { mutableStateOf(false) }
    // Keyed on both arguments, so a new exam id or a change of mode starts the exam again.
    LaunchedEffect(examId, isReviewMode) { viewModel.startExam(examId, isReviewMode) }
    DisposableEffect(Unit) {
        val activity = context as? ComponentActivity
        // FLAG_SECURE blocks screenshots and screen recording of the exam.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        KeepScreenOn(view)
        SecurityUtils.acquireWakeLock(context)
        // Only a running exam hides the status and navigation bars; review leaves them visible.
        if (!isReviewMode) activity?.window?.let { WindowCompat.getInsetsController(it, it.decorView).hide(WindowInsetsCompat.Type.systemBars()) }
        // The returned result is what runs when this screen leaves composition.
        KeepScreenOnDisposeResult(activity, view)
    }
    // Keyed on the lifecycle owner, so the observer moves to a new owner if it changes.
    DisposableEffect(lifecycleOwner) {
        // Pausing, for example switching to another app, is reported as leaving; resuming reports
        // the return.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) viewModel.onAppBackgrounded()
            if (event == Lifecycle.Event.ON_RESUME) viewModel.onAppForegrounded()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposeResult(lifecycleOwner, observer)
    }
    // Students cannot leave a running exam with the back key.
    BackHandler(enabled = !isReviewMode) {}
    // Runs whenever isSubmitted changes. While a termination alert is showing, leaving is left to
    // that alert's button instead.
    LaunchedEffect(state.isSubmitted) { if (state.isSubmitted && !state.showTerminationAlert) onFinish() }

    Scaffold(
        topBar = { TopAppBar(title = { ExamTakingColumnContent(viewModel, uiState).invoke() }, actions = { ExitButtonContent(onFinish, uiState).invoke() }) },
        bottomBar = { ExamTakingControls(uiState, isBarcodeExpanded, viewModel).Content() }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            AndroidView(factory = ExamTakingKeepAwakeView, modifier = Modifier.size(1.dp))
            // The progress bar shows only once question metadata has loaded.
            if (state.questionsMetadata.isNotEmpty()) LinearProgressIndicator(progress = ProgressFraction(uiState), modifier = Modifier.fillMaxWidth())
            if (state.showTimeWarning) Text("تم اكتشاف تلاعب بساعة الجهاز وتم تسجيل مخالفة", color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(8.dp))
            if (state.isTimeUp) Text("انتهى وقت الامتحان", color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(8.dp))
            val question = state.currentQuestion
            // With no current question a spinner shows, unless the exam is waiting for a QR
            // unlock, in which case that dialog shows instead.
            if (question == null) {
                if (!state.needQrUnlock) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                // Answers are keyed by question id, so an unanswered question gets an empty
                // string.
                QuestionContent(question, state.answers[question.id].orEmpty(), state.isReviewMode, viewModel)
            }
        }
    }

    // The confirm button is disabled while a submission is running, so this dialog cannot send it
    // twice.
    if (state.showSubmitConfirmation) {
        AlertDialog(
            onDismissRequest = ToggleSubmitConfirmationAction(viewModel),
            title = { Text("تسليم الامتحان") },
            text = { Text("هل أنت متأكد من تسليم الإجابات؟ لا يمكن التعديل بعد التسليم.") },
            confirmButton = { Button(onClick = SubmitExamAction(viewModel), enabled = !state.isSubmitting, content = { ExamSubmitButtonLabel(uiState).invoke(this) }) },
            dismissButton = { TextButton(onClick = ToggleSubmitConfirmationAction(viewModel)) { Text("إلغاء") } }
        )
    }
    // The termination alert cannot be dismissed by tapping outside it. It wins over the
    // offline-save alert when both flags are set.
    if (state.showTerminationAlert) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("تم إنهاء الامتحان") },
            text = { Text(state.terminationMessage) },
            confirmButton = { TextButton(onClick = onFinish) { Text("حسناً") } }
        )
    } else if (state.showOfflineSuccessAlert) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("تم حفظ الإجابات") },
            text = { Text("تعذر الاتصال بالخادم. حُفظت إجاباتك على الجهاز وسترفع تلقائياً عند عودة الاتصال.") },
            confirmButton = { TextButton(onClick = DismissOfflineAlertAction(viewModel)) { Text("حسناً") } }
        )
    }
    // The scanner covers the whole screen and replaces the lock dialog while open; every scanned
    // value goes to unlockExamOffline.
    if (state.showQrScanner) {
        Box(Modifier.fillMaxSize()) {
            ExamBarcodeScanner(onBarcodeScanned = { viewModel.unlockExamOffline(it) }, modifier = Modifier.fillMaxSize())
            TextButton(onClick = { viewModel.toggleQrScanner(false) }, modifier = Modifier.align(Alignment.TopEnd)) { Text("إغلاق") }
        }
    } else if (state.needQrUnlock) {
        // terminationMessage doubles as the lock reason here; when it is empty, the fixed scan
        // prompt is shown.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("الامتحان مقفل") },
            text = { Text(state.terminationMessage.ifEmpty { "امسح رمز QR من المراقب لفتح الامتحان." }) },
            confirmButton = { TextButton(onClick = { viewModel.toggleQrScanner(true) }) { Text("مسح رمز QR") } },
            dismissButton = { TextButton(onClick = onFinish) { Text("رجوع") } }
        )
    }
}

/** One question: its text, its image (pinch to zoom, double tap to reset) and its answer. */
@Composable
private fun QuestionContent(question: Question, answer: String, isReview: Boolean, viewModel: ExamTakingViewModel) {
    // Keyed on the question id, so each question gets its own AnswerSaver.
    val onAnswer = remember(question.id) { AnswerSaver(viewModel, question) }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(question.text, style = MaterialTheme.typography.titleMedium)
        Text("الدرجة: ${question.marks}", style = MaterialTheme.typography.labelSmall)
        question.mediaUrl?.let { url ->
            val bitmap = remember(url) { viewModel.getLocalImagePath(url)?.let { BitmapFactory.decodeFile(it) } }
            val scale = remember { mutableStateOf(1f) }
            val offset = remember { mutableStateOf(Offset.Zero) }
            // Zoom and pan are remembered without a key, so they are reset here whenever the image
            // URL changes.
            LaunchedEffect(url) { scale.value = 1f; offset.value = Offset.Zero }
            bitmap?.let {
                Image(it.asImageBitmap(), contentDescription = "صورة السؤال", modifier = Modifier.fillMaxWidth().height(220.dp)
                    .pointerInput(Unit) { zoomAndPan(scale, offset) }
                    .pointerInput(Unit) { resetOnTap(scale, offset) }
                    .graphicsLayer(scaleX = scale.value, scaleY = scale.value, translationX = offset.value.x, translationY = offset.value.y))
            }
        }
        // An MCQ option's text is both the stored answer and its label. True/false stores the
        // fixed values true and false. Any other type is answered in a text field.
        val options = when (question.type) {
            QuestionType.MCQ -> question.options.orEmpty().map { it to it }
            QuestionType.TRUE_FALSE -> listOf("true" to "صح", "false" to "خطأ")
            else -> null
        }
        if (options != null) {
            options.forEach { (value, label) ->
                Row(modifier = Modifier.fillMaxWidth().clickable(enabled = !isReview) { onAnswer(value) }, verticalAlignment = Alignment.CenterVertically) {
                    // A null onClick makes the radio button non-interactive during review.
                    RadioButton(selected = answer == value, onClick = if (isReview) null else ({ onAnswer(value) }))
                    Text(label)
                }
            }
        } else {
            OutlinedTextField(value = answer, onValueChange = onAnswer, readOnly = isReview, label = { Text("الإجابة") }, modifier = Modifier.fillMaxWidth())
        }
        // The correct answer and the score appear only in review, and only when the question
        // carries them.
        if (isReview) {
            question.correctAnswer?.let { Text("الإجابة الصحيحة: $it", color = Color(0xFF4CAF50)) }
            question.studentScore?.let { Text("درجتك: $it / ${question.marks}") }
        }
    }
}
