/*
 * Runs one exam attempt from loading to submission and publishes everything the screen needs
 * through a single StateFlow of ExamTakingUiState. startExam loads the local exam, or the results
 * copy in review mode. It auto-unlocks a skeleton exam or asks for a QR unlock, restores saved
 * progress, then starts a one-second timer whose remaining time comes from SecureTimeManager. The
 * state holds only per-question metadata; decryptCurrentQuestion reloads the full current question
 * whenever the index changes. Answers, exits and clock tampering are written back to the local
 * exam file and session state, and each path that ends the attempt early leads into submitExam,
 * which sends the payload or queues it for later.
 */
package com.draretec.colleges.ui.viewmodels

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.manager.SecureTimeManager
import com.draretec.colleges.data.models.AnswerPayload
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.data.models.ExamDownloadResponse
import com.draretec.colleges.data.models.ExamSubmissionPayload
import com.draretec.colleges.data.models.Violation
import com.draretec.colleges.data.repository.ExamRepository
import com.draretec.colleges.data.repository.ProfileRepository
import com.draretec.colleges.utils.DateTimeUtils
import com.draretec.colleges.utils.WindowFocusObserver
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Hilt supplies both repositories, the secure time source and the application context, which is
 * used only to build a PreferencesManager.
 */
@HiltViewModel
class ExamTakingViewModel @Inject constructor(
    private val repository: ExamRepository,
    private val profileRepository: ProfileRepository,
    private val secureTimeManager: SecureTimeManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Every update replaces the whole state through copy(), and each write reads _uiState.value at
     * that moment instead of an earlier snapshot, so fields changed elsewhere in between are kept.
     */
    private val _uiState = MutableStateFlow(ExamTakingUiState())
    val uiState: StateFlow<ExamTakingUiState> = _uiState.asStateFlow()

    /**
     * Kept so startTimer can cancel an earlier countdown, and so submitExam and onCleared can stop
     * it.
     */
    private var timerJob: Job? = null
    /**
     * Wall-clock milliseconds when the window lost focus; 0 means not away, so only the first loss
     * of focus in a row sets it.
     */
    private var backgroundTimestamp: Long = 0L
    /**
     * Set at the start of startExam and read by unlockExamOffline, which has to work before
     * state.exam exists.
     */
    private var currentExamId: String? = null
    /**
     * Set only in review mode; decryptCurrentQuestion reads review questions from here instead of
     * the local exam file.
     */
    private var reviewData: ExamDownloadResponse? = null
    // Answers and violations both rewrite the whole local exam file, one at a time.
    private val localExamMutex = Mutex()

    /**
     * Focus changes are collected for the whole life of the ViewModel.
     */
    init {
        viewModelScope.launch {
            // Events are ignored before an exam is loaded, in review mode and after submission, so
            // only a live attempt can count exits.
            WindowFocusObserver.isWindowFocused().collect { windowFocused ->
                if (_uiState.value.exam == null || _uiState.value.isReviewMode || _uiState.value.isSubmitted) return@collect
                // Regaining focus closes an absence, and losing it opens one.
                if (windowFocused) {
                    onAppForegrounded()
                } else {
                    onAppBackgrounded()
                }
            }
        }
    }

    /**
     * Also re-entered from unlockExamOffline after a successful QR unlock, which is why the state
     * copy below clears the termination and unlock flags.
     */
    fun startExam(examId: String, isReviewMode: Boolean = false) {
        currentExamId = examId
        viewModelScope.launch {
            val preferencesManager = PreferencesManager(context)
            _uiState.value = _uiState.value.copy(userRole = preferencesManager.getUserRole())
            // An attempt reads the downloaded local copy; review mode fetches results from the
            // repository, and a failed fetch becomes null through getOrNull.
            var data = if (!isReviewMode) {
                repository.loadLocalExam(examId)
            } else {
                repository.viewResults(examId).getOrNull()
            }
            
            Log.d("ExamTaking", "Exam data loaded: ${data?.exam?.id}, questions: ${data?.questions?.size}, isReview: $isReviewMode")
            
            // No local copy or no results, so the screen is asked to show the QR unlock prompt.
            if (data == null) {
                _uiState.value = _uiState.value.copy(needQrUnlock = true)
                return@launch
            }

            // Automatically unlock a skeleton exam
            val isSkeleton = data.questions == null || data.questions?.isEmpty() == true || data.questions?.firstOrNull()?.text == "Locked Question"
            // A skeleton has no questions, or its first question carries the placeholder text.
            // Auto-unlock is tried only for an attempt whose copy still carries a payload or
            // keyBox to unlock with.
            if (!isReviewMode && isSkeleton && (!data.payload.isNullOrEmpty() || !data.keyBox.isNullOrEmpty())) {
                Log.d("ExamTaking", "Skeleton detected, triggering auto-unlock...")
                val unlockResult = try {
                    // The unlock is capped at 6000 ms. A timeout becomes a failure whose message
                    // asks the user to retry manually, and any other exception is wrapped too, so
                    // the single branch below handles both.
                    withTimeout(6000L) {
                        repository.unlockExam(examId)
                    }
                } catch (e: TimeoutCancellationException) {
                    Result.failure<ExamDownloadResponse>(Exception("انتهت مهلة الاتصال بالسيرفر. يرجى المحاولة يدوياً."))
                } catch (e: Exception) {
                    Result.failure<ExamDownloadResponse>(e)
                }
                
                if (unlockResult.isSuccess) {
                    data = unlockResult.getOrNull()
                    Log.d("ExamTaking", "Auto-unlock success, questions: ${data?.questions?.size}")
                } else {
                    val err = unlockResult.exceptionOrNull()
                    Log.e("ExamTaking", "Auto-unlock failed: ${err?.message}")
                    // A failed auto-unlock opens the QR scanner directly and leaves the state
                    // without an exam.
                    _uiState.value = _uiState.value.copy(showQrScanner = true)
                    return@launch
                }
            }

            if (data == null) {
                // Should not happen, but handling just in case
                return@launch
            }

            // Ensure anchors are loaded before verifying time offsets
            secureTimeManager.loadAnchors()

            // The answers map starts from each question's stored answer, with a missing answer
            // stored as an empty string, which canProceed treats as unanswered.
            val questions = data.questions.orEmpty()
            val currentAnswers = mutableMapOf<String, String>()
            questions.forEach { question ->
                currentAnswers[question.id] = question.studentAnswer.orEmpty()
            }

            // Load persisted session state to recover question progress
            val sessionState = if (!isReviewMode) repository.loadExamSessionState(examId) else null
            
            // Restore current question index. If fresh start, find first unanswered
            var firstUnansweredIndex = sessionState?.currentQuestionIndex ?: 0
            
            // A saved index of 0 is handled like a fresh start, and the cursor moves to the first
            // question with an empty stored answer. With answers on questions 0 and 1 only it
            // becomes 2; if every question is answered, the loop never breaks and the index stays
            // 0.
            if (!isReviewMode && firstUnansweredIndex == 0) {
                for (i in questions.indices) {
                    if (questions.getOrNull(i)?.studentAnswer.isNullOrEmpty()) {
                        firstUnansweredIndex = i
                        break
                    }
                }
            }

            // Initial state verification check
            val isTimeVerified = secureTimeManager.isTimeVerified()
            
            // Calculate remaining time for UI
            val initialTime = if (!isReviewMode) {
                // Remaining time is computed only when the secure time is verified. Unverified
                // time gives 0, which below forces a submission for non-staff users.
                if (isTimeVerified) {
                    data.exam?.let { calculateTimeRemaining(it) } ?: 0L
                } else {
                    0L
                }
            } else 0L

            // Keep only lightweight per-question metadata in the UI state
            val splitMetadata = questions.map {
                // Only id, marks and type are kept per question; question text stays out of the
                // state until the question is current.
                QuestionMetadata(
                    id = it.id,
                    marks = it.marks,
                    type = it.type
                )
            }

            // currentQuestion stays null until decryptCurrentQuestion posts it. needQrUnlock and
            // the termination alert are reset so a re-entry after a QR unlock starts from a clean
            // screen.
            _uiState.value = _uiState.value.copy(
                exam = data.exam,
                questionsMetadata = splitMetadata,
                currentQuestion = null,
                answers = currentAnswers,
                currentQuestionIndex = firstUnansweredIndex,
                exitCount = sessionState?.exitCount ?: 0,
                violations = sessionState?.violations.orEmpty(),
                isReviewMode = isReviewMode,
                totalScore = data.totalScore,
                timeRemainingMs = initialTime,
                showTerminationAlert = false,
                terminationMessage = "",
                needQrUnlock = false,
                profileData = profileRepository.getCachedProfileData()
            )
            
            // Fetch optional profile silently
            val optionalProfile = profileRepository.getOptionalProfileData()
            // A failed profile fetch is ignored, and the cached profile set just above stays in
            // place.
            if (optionalProfile.isSuccess) {
                _uiState.value = _uiState.value.copy(profileData = optionalProfile.getOrThrow())
            }
            
            // Set before decryptCurrentQuestion launches, because that coroutine reads reviewData
            // for review mode.
            if (isReviewMode) {
                reviewData = data
            }

            // Load the current question
            decryptCurrentQuestion()
            
            // Start timer if not in review mode and verified time remaining > 0
            if (!isReviewMode && initialTime > 0) {
                // The timer starts only with positive verified time, and the exam is recorded as
                // the active one until submitExam clears it.
                startTimer()
                repository.saveActiveExamId(examId)
            } else if (!isReviewMode && !_uiState.value.isStaff) {
                // Time has expired or could not be verified
                _uiState.value = _uiState.value.copy(isTimeUp = true)
                // Expired or unverifiable time ends the attempt at once for non-staff users; staff
                // keep the screen with a zero timer and no submission.
                submitExam(isForced = true)
            }
        }
    }

    /**
     * The index and review flag are captured before the IO launch, so each navigation starts its
     * own load for its own index. An index past the end leaves currentQuestion null.
     */
    private fun decryptCurrentQuestion() {
        val state = _uiState.value
        val examId = state.exam?.id ?: return
        val index = state.currentQuestionIndex
        val isReview = state.isReviewMode
        
        viewModelScope.launch(Dispatchers.IO) {
            val data = if (isReview) reviewData else repository.loadLocalExam(examId)
            val questions = data?.questions.orEmpty()
            
            if (index < questions.size) {
                val question = questions[index]
                // Written on the main thread, where the timer also writes the state, so neither
                // write is lost.
                withContext(Dispatchers.Main) { _uiState.value = _uiState.value.copy(currentQuestion = question) }
            }
        }
    }

    /**
     * False while the current question is still loading (null) and while its answer is missing or
     * empty.
     */
    val canProceed: Boolean
        get() {
            val q = _uiState.value.currentQuestion ?: return false
            val answer = _uiState.value.answers[q.id]
            return !answer.isNullOrEmpty()
        }

    /**
     * Returns null until an exam is in the state, because the repository path is keyed by exam id.
     */
    fun getLocalImagePath(mediaUrl: String): String? {
        val examId = _uiState.value.exam?.id ?: return null
        return repository.getLocalImagePath(examId, mediaUrl)
    }

    /**
     * False for an exam with no questions, since the size check fails first.
     */
    fun isLastQuestion(): Boolean {
        val state = _uiState.value
        return state.questionsMetadata.isNotEmpty() && state.currentQuestionIndex == state.questionsMetadata.size - 1
    }

    /**
     * Each tick recomputes the remaining time from the exam's start plus its duration against the
     * secure time, so time spent suspended is counted too. Only when no exam is present does it
     * subtract 1000 ms from the last value.
     */
    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            if (_uiState.value.timeRemainingMs <= 0) return@launch
            while (true) {
                delay(1000)
                val state = _uiState.value
                val remaining = if (_uiState.value.exam != null) calculateTimeRemaining(_uiState.value.exam!!) else state.timeRemainingMs - 1000
                // Negative results are clamped to 0 so the display never goes below zero.
                _uiState.value = _uiState.value.copy(timeRemainingMs = if (remaining > 0) remaining else 0)

                // At zero the attempt is marked time-up and the tamper warning is hidden;
                // non-staff users are force-submitted and the loop ends.
                if (_uiState.value.timeRemainingMs <= 0) {
                    _uiState.value = _uiState.value.copy(isTimeUp = true, showTimeWarning = false)
                    if (!_uiState.value.isStaff) {
                        submitExam(isForced = true)
                    }
                    break
                }
                // Check for system tampering periodically
                val tampered = secureTimeManager.isSystemClockManipulated()
                if (tampered != _uiState.value.showTimeWarning) {
                    _uiState.value = _uiState.value.copy(showTimeWarning = tampered)
                    if (tampered) {
                        recordViolation("time_manipulation", "System clock manipulated mid-exam")
                    }
                }

                if (_uiState.value.timeRemainingMs <= 0) break
            }
        }
    }

    /**
     * The in-memory map changes first so the screen reacts at once; the file write follows in the
     * background.
     */
    fun saveAnswer(questionId: String, answer: String) {
        if (_uiState.value.isReviewMode) return
        val newAnswers = _uiState.value.answers.toMutableMap()
        newAnswers[questionId] = answer
        _uiState.value = _uiState.value.copy(answers = newAnswers)

        // Save to local storage immediately
        viewModelScope.launch(Dispatchers.IO) {
            // NonCancellable lets the write finish even if viewModelScope is cancelled as the
            // screen closes. The mutex keeps this read-modify-write of the exam file and the one
            // in persistViolation from overwriting each other's change.
            withContext(NonCancellable) { localExamMutex.withLock {
                val exam = _uiState.value.exam ?: return@withContext
                val data = repository.loadLocalExam(exam.id) ?: return@withContext
                // Only the question with the matching id gets the new answer; an unknown id
                // rewrites the file unchanged.
                val updatedQuestions = data.questions.orEmpty().map { q ->
                    if (q.id == questionId) {
                        q.copy(studentAnswer = answer)
                    } else {
                        q
                    }
                }
                val updatedData = data.copy(questions = updatedQuestions)
                repository.saveExamLocally(updatedData)
                // The current index, exit count and violations are saved alongside, so progress
                // survives a restart.
                persistSessionProgress()
            } }
        }
    }

    /**
     * currentQuestion is cleared with the index change so the previous question is never shown
     * under the new index. Nothing happens on the last question.
     */
    fun nextQuestion() {
        if (_uiState.value.currentQuestionIndex < _uiState.value.questionsMetadata.size - 1) {
            _uiState.value = _uiState.value.copy(currentQuestion = null, currentQuestionIndex = _uiState.value.currentQuestionIndex + 1)
            decryptCurrentQuestion()
            persistSessionProgress()
        }
    }

    /**
     * Mirrors nextQuestion and does nothing on the first question.
     */
    fun previousQuestion() {
        if (_uiState.value.currentQuestionIndex > 0) {
            _uiState.value = _uiState.value.copy(currentQuestion = null, currentQuestionIndex = _uiState.value.currentQuestionIndex - 1)
            decryptCurrentQuestion()
            persistSessionProgress()
        }
    }

    /**
     * Only records the time; whether the absence counts is decided on return. While submitting,
     * confirming or showing any end-of-attempt dialog, no absence is started.
     */
    fun onAppBackgrounded() {
        if (_uiState.value.isReviewMode || _uiState.value.isStaff) return
        
        if (_uiState.value.isSubmitting || _uiState.value.isSubmitted || 
            _uiState.value.showSubmitConfirmation || _uiState.value.showTerminationAlert || 
            _uiState.value.showOfflineSuccessAlert || _uiState.value.isTimeUp) {
            return
        }

        // Repeated focus-loss events keep the earliest timestamp.
        if (backgroundTimestamp == 0L) {
            backgroundTimestamp = System.currentTimeMillis()
        }
    }

    /**
     * Staff and review mode discard any pending absence without judging it.
     */
    fun onAppForegrounded() {
        if (_uiState.value.isReviewMode || _uiState.value.isStaff) {
            backgroundTimestamp = 0L
            return
        }
        
        if (backgroundTimestamp != 0L) {
            // Leaving while submitting or while a dialog is shown does not count as an exit
            if (_uiState.value.isSubmitting || _uiState.value.isSubmitted || 
                _uiState.value.showSubmitConfirmation || _uiState.value.showTerminationAlert || 
                _uiState.value.showOfflineSuccessAlert || _uiState.value.isTimeUp) {
                backgroundTimestamp = 0L
                return
            }

            // Measured with the device clock and the timestamp reset before any branch, so each
            // absence is judged once.
            val durationAway = System.currentTimeMillis() - backgroundTimestamp
            backgroundTimestamp = 0L
            
            // More than 4000 ms away ends the attempt. For example, 4500 ms gives details of 4
            // seconds (integer division) and a termination, while exactly 4000 ms counts as an
            // ordinary exit. This path does not raise exitCount.
            if (durationAway > 4000L) {
                val newViolations = _uiState.value.violations + Violation(
                    type = "long_exit",
                    timestamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(Date()),
                    details = "Exited for ${durationAway / 1000} seconds"
                )
                _uiState.value = _uiState.value.copy(
                    showTerminationAlert = true,
                    terminationMessage = "تم إنهاء الامتحان بسبب الخروج من التطبيق لمدة تجاوزت 4 ثوانٍ.",
                    violations = newViolations
                )
                // The violation and the completed_violation status are persisted before the forced
                // submission starts.
                persistViolation(newViolations, _uiState.value.exitCount, statusOverride = "completed_violation")
                if (!_uiState.value.isStaff) {
                    submitExam(isForced = true)
                }
            } else {
                // A short absence counts as one exit, and recordViolation may still end the
                // attempt if the exit limit is passed.
                recordViolation("exit", "App paused/backgrounded (Duration: ${durationAway}ms)")
            }
        }
    }

    /**
     * Appends a violation stamped with local time and no zone; only the type "exit" raises
     * exitCount.
     */
    fun recordViolation(type: String, details: String? = null) {
        if (_uiState.value.isReviewMode || _uiState.value.isStaff) return
        val newViolations = _uiState.value.violations + Violation(
            type = type,
            timestamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(Date()),
            details = details ?: ""
        )
        val newExitCount = if (type == "exit") _uiState.value.exitCount + 1 else _uiState.value.exitCount
        _uiState.value = _uiState.value.copy(
            violations = newViolations,
            exitCount = newExitCount
        )
        
        // A missing or zero maxExitCount means no limit. With a limit of 3, the fourth exit
        // terminates the attempt.
        val allowedExits = _uiState.value.exam?.maxExitCount ?: 0
        if (allowedExits > 0 && newExitCount > allowedExits) {
            _uiState.value = _uiState.value.copy(
                showTerminationAlert = true,
                terminationMessage = "لقد تجاوزت عدد مرات الخروج المسموح بها من التطبيق. تم إنهاء الامتحان."
            )
            persistViolation(newViolations, newExitCount, statusOverride = "completed_violation")
            if (!_uiState.value.isStaff) {
                submitExam(isForced = true)
            }
        } else {
            // "started" does not match the status rule in persistViolation, so only the session
            // state is saved and the stored attempt status is left as it was.
            persistViolation(newViolations, newExitCount, statusOverride = "started")
        }
    }

    /**
     * Takes the new list and count as arguments, because reading them from the state later could
     * pick up a newer change.
     */
    private fun persistViolation(newViolations: List<Violation>, newExitCount: Int, statusOverride: String? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            withContext(NonCancellable) { localExamMutex.withLock {
                val exam = _uiState.value.exam ?: return@withContext
                val data = repository.loadLocalExam(exam.id) ?: return@withContext
                
                // Only a status containing "violation" or equal to "completed" is written, to both
                // the local exam file and the cached metadata.
                if (statusOverride != null && (statusOverride.contains("violation") || statusOverride == "completed")) {
                    val updatedExam = data.exam?.copy(attemptStatus = statusOverride)
                    val updatedData = data.copy(exam = updatedExam)
                    repository.saveExamLocally(updatedData)
                    repository.saveCachedExamMetadata(updatedData)
                }
                
                // The session state is always saved, using the question index at the moment of
                // writing.
                repository.saveExamSessionState(
                    examId = exam.id,
                    exitCount = newExitCount,
                    violations = newViolations,
                    currentQuestionIndex = _uiState.value.currentQuestionIndex
                )
            } }
        }
    }

    /**
     * Saves only the session state, not the exam file. Its values are read when the coroutine
     * runs, so they reflect the latest state.
     */
    private fun persistSessionProgress() {
        if (_uiState.value.isReviewMode || _uiState.value.isStaff) return
        viewModelScope.launch(Dispatchers.IO) {
            val examId = _uiState.value.exam?.id ?: return@launch
            repository.saveExamSessionState(
                examId = examId,
                exitCount = _uiState.value.exitCount,
                violations = _uiState.value.violations,
                currentQuestionIndex = _uiState.value.currentQuestionIndex
            )
        }
    }

    fun toggleSubmitConfirmation(show: Boolean) {
        _uiState.value = _uiState.value.copy(showSubmitConfirmation = show)
    }

    /**
     * Returns early when a submission is already marked in flight or before an exam is loaded.
     */
    fun submitExam(isForced: Boolean = false) {
        if (_uiState.value.isSubmitting) return
        val exam = _uiState.value.exam ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmitting = true)
            
            // Answers come from the in-memory map, so an unanswered question is sent as an empty
            // string.
            val payload = ExamSubmissionPayload(
                examId = exam.id,
                answers = _uiState.value.answers.map { (id, ans) -> AnswerPayload(id, ans) },
                violations = _uiState.value.violations,
                isForced = isForced,
                unlockCode = exam.unlockCode,
                deviceId = repository.getDeviceId()
            )
            
            // Read before submitting, so the stored attempt status can be updated whatever the
            // result.
            val currentData = repository.loadLocalExam(exam.id)
            val result = repository.submitExam(payload, isForced)
            // Sent or queued, the attempt is over: the timer must not force a second submission.
            timerJob?.cancel()
            
            // On success a student's cached metadata becomes completed_violation if the attempt
            // was forced or has any violation, and completed otherwise. A staff member's local
            // copies are deleted instead.
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(
                    showSubmitConfirmation = false,
                    isSubmitting = false,
                    isSubmitted = true
                )
                // For students, cache their submission status so they can view results later
                if (!_uiState.value.isStaff) {
                    if (currentData != null) {
                        val finalStatus = if (isForced || _uiState.value.violations.isNotEmpty()) "completed_violation" else "completed"
                        currentData.exam?.attemptStatus = finalStatus
                        repository.saveCachedExamMetadata(currentData)
                    }
                } else {
                    // For staff, delete local data cleanly
                    repository.deleteLocalExam(exam.id)
                    repository.deleteCachedExamMetadata(exam.id)
                }
                repository.clearActiveExamId()
            }
            
            // On failure a student's payload is queued for later sync and marked pending_violation
            // or pending_upload; staff copies and any queued payload are deleted. Either way the
            // offline alert shows, and isSubmitted waits for dismissOfflineAlertAndFinish.
            val error = result.exceptionOrNull()
            if (error != null) {
                if (!_uiState.value.isStaff) {
                    repository.savePendingSubmission(payload)
                    if (currentData != null) {
                        val finalStatus = if (isForced) "pending_violation" else "pending_upload"
                        currentData.exam?.attemptStatus = finalStatus
                        repository.saveCachedExamMetadata(currentData)
                    }
                } else {
                    // For staff, don't save for offline sync at all!
                    repository.deleteLocalExam(exam.id)
                    repository.deleteCachedExamMetadata(exam.id)
                    repository.deletePendingSubmission(exam.id)
                }
                
                _uiState.value = _uiState.value.copy(
                    showSubmitConfirmation = false,
                    isSubmitting = false,
                    showOfflineSuccessAlert = true
                )
                repository.clearActiveExamId()
            }
        }
    }

    /**
     * Marking the attempt submitted here completes the failure path of submitExam once the user
     * has seen the alert.
     */
    fun dismissOfflineAlertAndFinish() {
        _uiState.value = _uiState.value.copy(
            showOfflineSuccessAlert = false,
            isSubmitted = true
        )
    }

    /**
     * An unparseable startAt gives 0, which startExam treats as expired. A durationMinutes of 90
     * adds 5,400,000 ms to the start; at 45 minutes in, 2,700,000 ms remain.
     */
    private fun calculateTimeRemaining(exam: Exam): Long {
        val start = DateTimeUtils.parseDate(exam.startAt) ?: return 0L
        val endTimeMs = start.time + (exam.durationMinutes * 60 * 1000L)
        
        // Use the secure time source to protect against clock tampering
        val now = secureTimeManager.getSecureDate().time
        val remaining = endTimeMs - now
        return if (remaining > 0) remaining else 0L
    }

    /**
     * Hours are not wrapped, so 3,725,000 ms shows 01:02:05 and anything over 99 hours grows past
     * two digits.
     */
    fun timeFormatted(ms: Long): String {
        val seconds = (ms / 1000) % 60
        val minutes = (ms / (1000 * 60)) % 60
        val hours = (ms / (1000 * 60 * 60))
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    /**
     * Closing the scanner before a question is loaded brings the unlock prompt back, so the screen
     * is never left with neither.
     */
    fun toggleQrScanner(show: Boolean) {
        _uiState.value = _uiState.value.copy(showQrScanner = show)
        if (!show && _uiState.value.currentQuestion == null) {
            // If closed without an unlocked question, keep the prompt open.
            _uiState.value = _uiState.value.copy(needQrUnlock = true)
        }
    }

    /**
     * Uses currentExamId because state.exam is still null when an unlock is needed. The unlocked
     * data is only logged; startExam reloads the exam through the repository.
     */
    fun unlockExamOffline(qrCode: String) {
        val id = currentExamId ?: run {
            Log.e("ExamTaking", "Cannot unlock: currentExamId is null")
            return
        }
        viewModelScope.launch {
            Log.d("ExamTaking", "Attempting offline unlock for examId: $id with qrCode length: ${qrCode.length}")
            _uiState.value = _uiState.value.copy(showQrScanner = false)
            val result = repository.unlockExamOffline(id, qrCode)
            if (result.isSuccess) {
                val data = result.getOrThrow()
                Log.d("ExamTaking", "Offline unlock success, questions: ${data.questions?.size ?: 0}")
                startExam(id, isReviewMode = false)
            } else {
                val error = result.exceptionOrNull()
                Log.e("ExamTaking", "Offline unlock failed: ${error?.message}", error)
                // The error text goes into terminationMessage while showTerminationAlert is left
                // unchanged, and the unlock prompt is shown again.
                _uiState.value = _uiState.value.copy(
                    needQrUnlock = true, 
                    terminationMessage = "فشل فك التشفير اليدوي: ${error?.localizedMessage}"
                )
            }
        }
    }

    /**
     * Stops the countdown. viewModelScope itself is cancelled with the ViewModel, which is why the
     * file saves run their body under NonCancellable.
     */
    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
    }
}
