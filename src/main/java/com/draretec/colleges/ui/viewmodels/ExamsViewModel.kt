/*
 * Drives an exam list screen by merging locally cached exams and server results into one
 * `ExamsUiState` flow, deciding each exam's status from pending submissions, cached metadata and
 * downloaded files. It also handles downloading, unlocking by code or QR, and retrying submissions
 * for the screen. On startup a single coroutine runs in order: load time anchors, flush queued
 * submissions, turn an exam left active by a killed app into a forced submission, flush again,
 * then load profile and exams. Three loops run alongside it until `viewModelScope` is cancelled: a
 * one-second clock refresh, a ten-second submission sync, and a ten-second prefetch of exams about
 * to start. `syncMutex` keeps these overlapping sync callers from submitting at the same time.
 */
package com.draretec.colleges.ui.viewmodels

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.data.manager.SecureTimeManager
import com.draretec.colleges.data.models.AnswerPayload
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.data.models.ExamSubmissionPayload
import com.draretec.colleges.data.models.Violation
import com.draretec.colleges.data.repository.ExamRepository
import com.draretec.colleges.data.repository.ProfileRepository
import com.draretec.colleges.utils.DateTimeUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Hilt supplies the two repositories, the secure clock and the application context; the context is
 * used only for `PreferencesManager` and for reading the device ID.
 */
@HiltViewModel
class ExamsViewModel @Inject constructor(
    private val repository: ExamRepository,
    private val profileRepository: ProfileRepository,
    private val secureTimeManager: SecureTimeManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Each update builds a new state by copying the current value, so any field not named in a
     * copy keeps its previous value.
     */
    private val _uiState = MutableStateFlow(ExamsUiState())
    val uiState: StateFlow<ExamsUiState> = _uiState.asStateFlow()

    /**
     * Shared by every caller of `syncPendingSubmissions` (the startup coroutine, the IO loop and
     * `fetchExams`), so only one pass walks the pending queue at a time.
     */
    private val syncMutex = Mutex()

    init {
        // The steps run in order within one coroutine, so `checkAbnormalTermination` queues its
        // forced payload before the second sync, and that sync submits it in the same startup
        // pass.
        viewModelScope.launch {
            secureTimeManager.loadAnchors()
            syncPendingSubmissions()
            secureTimeManager.loadAnchors() // Double-check for robustness
            checkAbnormalTermination()
            syncPendingSubmissions() // Core sync for submissions
            loadProfileData() // Initial load of profile (cached)
            fetchExams()      // Initial load of exams with detailed sync
        }

        // Timer to keep time-dependent UI elements (like buttons) updated
        viewModelScope.launch {
            // Publishes the clock flags each tick; `currentTime` is 0 while time is unverified,
            // and `prefetchUpcomingExams` reads this published value rather than the clock itself.
            while (true) {
                val isVerified = secureTimeManager.isTimeVerified()
                _uiState.value = _uiState.value.copy(
                    isTimeVerified = isVerified,
                    isSystemClockManipulated = secureTimeManager.isSystemClockManipulated(),
                    currentTime = if (isVerified) secureTimeManager.getSecureDate().time else 0L
                )
                // One-second tick keeps the time-dependent state fields current.
                delay(1000)
            }
        }

        // Background sync of pending submissions every 10 seconds
        viewModelScope.launch(Dispatchers.IO) {
            // Short initial delay
            delay(10000) 
            // Retries anything left in the pending queue every ten seconds, for example after a
            // startup sync that failed offline.
            while(true) {
                syncPendingSubmissions()
                delay(10000)
            }
        }

        // Frequent pre-fetch check (every 10 seconds) for upcoming exams
        viewModelScope.launch(Dispatchers.IO) {
            delay(10000)
            // Uses the exam list and time last published to `uiState`, so it does nothing until
            // the clock loop has marked time as verified.
            while(true) {
                prefetchUpcomingExams()
                delay(10000)
            }
        }
    }

    /**
     * Asks the repository to prefetch for each downloaded exam whose start is at most five minutes
     * away, including exams that have already started.
     */
    private suspend fun prefetchUpcomingExams() {
        val currentExams = _uiState.value.exams
        val currentTime = _uiState.value.currentTime
        val isVerified = _uiState.value.isTimeVerified
        
        // Without verified time `currentTime` is 0, so every start-time difference would be
        // meaningless.
        if (!isVerified) return

        currentExams.forEach { exam ->
            if (exam.attemptStatus == "downloaded") {
                // `return@forEach` skips only this exam when its start date cannot be parsed.
                val startTime = DateTimeUtils.parseDate(exam.startAt)?.time ?: return@forEach
                // If starting within the next 5 minutes
                val diff = startTime - currentTime
                // Worked example, with a start at 12:05:00. At 12:02:00, diff is 180000 and the
                // exam is prefetched. At 12:10:00, diff is negative and it is still prefetched. At
                // 11:50:00, diff is 900000 and it is skipped.
                if ((diff in 0..300000) || diff < 0) { // Within 5 mins or already started 
                    repository.prefetchKReveal(exam.id)
                }
            }
        }
    }


    /**
     * Two phases: publish cached exams immediately, then replace them with the server list. On
     * failure the cached list stays and an error is set only if nothing is shown.
     */
    fun fetchExams(showLoader: Boolean = true) {
        viewModelScope.launch {
            val preferencesManager = PreferencesManager(context)
            val role = preferencesManager.getUserRole()
            // Exact string match; any other role, including null, takes the student path.
            val isStaff = role == "Teacher" || role == "Head of Department" || role == "Admin" || role == "Course Coordinator" || role == "Developer"

            // 1. Show cached data immediately
            val cached = if (isStaff) {
                repository.loadLocalStaffExams()
            } else {
                // Full downloaded exam files, keyed by ID; entries with no `exam` object are
                // dropped.
                val fullExams = repository.loadAllLocalExams().mapNotNull { it.exam }.associateBy { it.id }
                val metaExams = repository.loadAllCachedExamMetadata().associateBy { it.id }
                
                // Merge both to ensure we see both Active exams and those waiting for download (Upcoming)
                val allIds = fullExams.keys + metaExams.keys
                // The union of IDs covers exams that exist only as metadata, such as exams not yet
                // downloaded.
                allIds.mapNotNull { id ->
                    val full = fullExams[id]
                    val meta = metaExams[id]
                    // When both exist, the full downloaded copy wins over the metadata entry.
                    full ?: meta
                }.map { exam ->
                    // Lightweight state check to ensure UI status accuracy
                    var effectiveStatus = exam.attemptStatus ?: "downloaded"
                    
                    // A queued but unsent submission's status overrides everything else, so a
                    // finished attempt never reappears as open.
                    val pending = repository.getPendingSubmissionStatus(exam.id)
                    if (pending != null) {
                        effectiveStatus = pending
                    } else {
                        // If not pending, check if metadata has better status (completed/locked)
                        val meta = metaExams[exam.id]
                        // Metadata status replaces the default only when it is non-empty.
                        if (!meta?.attemptStatus.isNullOrEmpty()) {
                            effectiveStatus = meta?.attemptStatus ?: effectiveStatus
                        }
                    }
                    
                    // A locally unlocked exam is listed as downloaded.
                    if (effectiveStatus == "unlocked") effectiveStatus = "downloaded"
                    exam.copy(attemptStatus = effectiveStatus)
                }
            }

            // Newest start first; exams with unparsable dates sort as 0 and end up last.
            val sortedCached = cached.sortedByDescending { DateTimeUtils.parseDate(it.startAt)?.time ?: 0L }
            
            // Cached data hides the loader at once; the loader is shown only when there is nothing
            // cached and `showLoader` is true.
            if (sortedCached.isNotEmpty()) {
                _uiState.value = _uiState.value.copy(
                    exams = sortedCached, 
                    isLoading = false, 
                    badgeCount = calculateBadgeCount(sortedCached),
                    userRole = role
                )
            } else if (showLoader) {
                _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, userRole = role)
            }
            
            // Sync pending submissions before fetching
            syncPendingSubmissions()

            // 2. Fetch fresh data from server (Metadata)
            val result = if (isStaff) repository.fetchStaffExams() else repository.fetchExams()

            result.onSuccess { fetchedExams ->
                val enriched = if (isStaff) {
                    fetchedExams
                } else {
                    // Clean up and sync local state against the server list
                    repository.cleanupStaleExams(fetchedExams)
                    // These two calls run before `processExamsWithLocalState`, so the merge reads
                    // cached metadata after they have finished.
                    repository.syncDownloadedExamsMetadata(fetchedExams)
                    
                    processExamsWithLocalState(fetchedExams)
                }
                _uiState.value = _uiState.value.copy(
                    exams = enriched, 
                    isLoading = false, 
                    errorMessage = null, 
                    badgeCount = calculateBadgeCount(enriched),
                    userRole = role
                )
                // Profile data is refreshed only after a successful exam fetch.
                loadProfileData()
            }.onFailure { exception ->
                // Keep cached data but inform the user of sync failure
                if (_uiState.value.exams.isEmpty()) {
                    // The error message is set only when the list is empty; otherwise the cached
                    // exams stay visible and the failure produces no message.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "فشل التحديث: ${exception.localizedMessage}",
                        userRole = role
                    )
                } else {
                    _uiState.value = _uiState.value.copy(isLoading = false, userRole = role)
                }
            }
        }
    }

    /**
     * Decides each server exam's status in priority order: a pending submission first, then a
     * comparison of local metadata with the server status, then whether an exam file exists.
     */
    private suspend fun processExamsWithLocalState(serverExams: List<Exam>): List<Exam> {
        val metadataMap = repository.loadAllCachedExamMetadata().associateBy { it.id }
        return serverExams.map { serverExam ->
            val pendingStatus = repository.getPendingSubmissionStatus(serverExam.id)
            if (pendingStatus != null) {
                serverExam.copy(attemptStatus = pendingStatus)
            } else {
                val local = metadataMap[serverExam.id]
                
                if (local != null) {
                    val finalStatus = local.attemptStatus
                    val serverStatus = serverExam.attemptStatus

                    // Server no longer reports a status for a locally completed exam: drop the local copy
                    if (serverStatus.isNullOrEmpty() && 
                        (finalStatus == "completed" || finalStatus == "completed_violation" || finalStatus == "pending_violation")) {
                        // Example: local metadata says "completed" and the server sends a null
                        // status. The local file and session state are deleted and the server exam
                        // is returned unchanged.
                        repository.deleteLocalExam(serverExam.id)
                        repository.deleteExamSessionState(serverExam.id)
                        return@map serverExam
                    }

                    // An unlocked exam that the server marks completed goes back to downloaded
                    if (finalStatus == "unlocked" && (serverStatus == "completed" || serverStatus == "completed_violation" || serverStatus == "pending_violation")) {
                        // A local unlock overrides a server completion, so the exam shows as
                        // downloaded and can be taken again.
                        return@map serverExam.copy(attemptStatus = "downloaded")
                    } else if ((finalStatus == "completed" || finalStatus == "completed_violation" || finalStatus == "pending_violation") && 
                               (serverStatus == "started" || serverStatus == "downloaded" || serverStatus == null)) {
                        // The local completion is kept while the server still reports the attempt
                        // as started or downloaded.
                        return@map serverExam.copy(attemptStatus = finalStatus)
                    }
                }

                // Self-Heal for Downloaded status
                if (repository.hasExamFile(serverExam.id) && serverExam.attemptStatus == null) {
                    serverExam.copy(attemptStatus = "downloaded")
                } else if (serverExam.attemptStatus == "downloaded" && !repository.hasExamFile(serverExam.id)) {
                    serverExam.copy(attemptStatus = null)
                } else {
                    serverExam
                }
            }
        }
    }

    fun hasExamFile(examId: String): Boolean {
        return repository.hasExamFile(examId)
    }

    fun downloadExam(examId: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // Falls back to "UNKNOWN" when the platform returns no Android ID.
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "UNKNOWN"

            // A successful download triggers a refresh without the loader; `fetchExams` then
            // clears `isLoading`.
            repository.downloadExam(examId, deviceId).onSuccess { payload ->
                // Refresh the list to pick up the new status
                fetchExams(showLoader = false)
            }.onFailure { exception ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = exception.localizedMessage)
            }
        }
    }

    /**
     * Unlocking stops early under lockout, succeeds offline on a matching local code, and
     * otherwise asks the server to verify the code.
     */
    fun unlockExam(exam: Exam, code: String) {
        viewModelScope.launch {
            // Check 5-try lockout
            if (isUnlockLockedOut(exam.id)) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = "تم قفل خاصية إلغاء القفل لهذا الامتحان بسبب تكرار المحاولات الخاطئة."
                )
                return@launch
            }

            // Check local file for instant unlock code match
            val localExam = repository.loadLocalExam(exam.id)
            // A code on the passed exam takes precedence over the one in the downloaded file.
            val localCode = exam.unlockCode ?: localExam?.exam?.unlockCode
            // A local match skips the server and never adds a failed attempt.
            if (localCode != null && localCode == code) {
                handleSuccessfulUnlock(exam.id)
                return@launch
            }

            _uiState.value = _uiState.value.copy(isLoading = true)
            // Any failure from this call, whatever its cause, is recorded as a failed attempt and
            // counts toward the five-attempt lockout.
            repository.verifyUnlockCode(exam.id, code)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(isLoading = false)
                    handleSuccessfulUnlock(exam.id)
                }.onFailure { ex ->
                    _uiState.value = _uiState.value.copy(isLoading = false)
                    // Record failed attempt
                    repository.registerFailedUnlockAttempt(exam.id)
                    _uiState.value = _uiState.value.copy(
                        errorMessage = ex.message ?: "الرمز السري غير صحيح"
                    )
                }
        }
    }

    /**
     * Clears the failure count, drops any queued submission so the sync loop cannot send the old
     * attempt, and resets session state. It then stores "unlocked" before refreshing.
     */
    private suspend fun handleSuccessfulUnlock(examId: String) {
        repository.resetUnlockFailures(examId)
        repository.deletePendingSubmission(examId)
        repository.resetExamSessionState(examId)
        
        // Mark as unlocked locally to clear block immediately
        val localExam = repository.loadLocalExam(examId)
        if (localExam != null) {
            // The status is set on the loaded exam object itself, and that object is saved to both
            // the exam file and the cached metadata.
            localExam.exam?.attemptStatus = "unlocked"
            repository.saveExamLocally(localExam)
            repository.saveCachedExamMetadata(localExam)
        }

        fetchExams(false)
    }

    /**
     * Uses a QR stored in the local file when one is present, and contacts the server only
     * otherwise.
     */
    fun fetchExamUnlockQr(examId: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            
            // Check local file first for instant QR
            val localQr = repository.getLocalExamUnlockQr(examId)
            if (!localQr.isNullOrEmpty()) {
                _uiState.value = _uiState.value.copy(isLoading = false, unlockQrData = localQr)
                return@launch
            }

            repository.getExamUnlockQr(examId).onSuccess { qr ->
                _uiState.value = _uiState.value.copy(isLoading = false, unlockQrData = qr)
            }.onFailure { ex ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = ex.localizedMessage)
            }
        }
    }

    fun clearUnlockQr() {
        _uiState.value = _uiState.value.copy(unlockQrData = null)
    }

    /**
     * Resubmits one queued exam; failures show a fixed connectivity message instead of the
     * exception text.
     */
    fun retrySubmission(examId: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            repository.submitPendingExam(examId).onSuccess { response ->
                // Refresh the list after a successful retry
                fetchExams(false)
            }.onFailure { ex ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false, 
                    errorMessage = "تعذر الاتصال بالسيرفر. يرجى التحقق من اتصال الانترنت والمحاولة مرة أخرى."
                )
            }
        }
    }


    /**
     * Example: 4 recorded failures returns false; the fifth failure makes this return true.
     */
    suspend fun isUnlockLockedOut(examId: String): Boolean {
        return repository.getUnlockFailures(examId) >= 5
    }

    /**
     * Successful payloads are removed from the pending queue and the cached metadata. Other
     * failures stay queued for the next pass, and `return` inside `withLock` releases the lock.
     */
    private suspend fun syncPendingSubmissions() {
        syncMutex.withLock {
            val pending = repository.getPendingSubmissions()
            if (pending.isEmpty()) return
        

            for (payload in pending) {
                // Payloads are submitted one at a time; one failure does not stop the rest.
                repository.submitExam(payload).onSuccess { response ->
                    // Remove ONLY from "Upcoming/Retry" lists, but DO NOT show results.
                    repository.deletePendingSubmission(payload.examId)
                    repository.deleteCachedExamMetadata(payload.examId)
                }.onFailure { ex ->
                    // If the server reports it as already submitted, also clear the retry list
                    if (ex.message?.contains("Already submitted", ignoreCase = true) == true) {
                        repository.deletePendingSubmission(payload.examId)
                        repository.deleteCachedExamMetadata(payload.examId)
                    }
                }
            }
        }
    }

    /**
     * Counts exams that have not yet ended or whose results are not yet released, judged against
     * the secure clock.
     */
    private fun calculateBadgeCount(exams: List<Exam>): Int {
        val secureToday = secureTimeManager.getSecureDate()
        val currentTime = secureToday.time
        
        return exams.count { exam ->
            val startDate = DateTimeUtils.parseDate(exam.startAt) ?: return@count false
            // Example: start 10:00 and 90 minutes gives an end of 11:30, so the exam is counted
            // until then. Exams that have not started also count.
            val endTime = startDate.time + exam.durationMinutes * 60000L
            
            // An unparsable or missing release date yields null, leaving only the end-time test.
            val resultTime = exam.resultReleaseAt?.let { DateTimeUtils.parseDate(it)?.time }
            
            // Count while the exam is running or its results are not yet released
            currentTime < endTime || (resultTime != null && currentTime < resultTime)
        }
    }

    /**
     * An active-exam ID still stored at startup means the app stopped mid-exam. The exam is closed
     * with a forced, violation-marked submission built from its saved answers.
     */
    private suspend fun checkAbnormalTermination() {
        // A missing active ID means the last exam ended normally, so nothing is done.
        val activeId = repository.getActiveExamId() ?: return
        val localExam = repository.loadLocalExam(activeId)
        
        if (localExam == null) {
            // No local copy of the active exam: just clear the flag
            repository.clearActiveExamId()
            return
        }

        // Exam was in progress! This is an abnormal termination.
        // Queue a submission with a forced_termination violation.
        val violation = Violation(
            type = "forced_termination",
            timestamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(Date()),
            details = "App was killed or crashed during exam."
        )

        // Violations saved in the session state are kept and the forced-termination entry is
        // appended. The new entry's timestamp comes from the device clock in local time, not the
        // secure clock.
        val sessionState = repository.loadExamSessionState(activeId)
        val existingViolations = sessionState?.violations ?: emptyList<Violation>()
        val combinedViolations = existingViolations + violation

        // Construct final payload
        val currentPayload = ExamSubmissionPayload(
            examId = activeId,
            answers = emptyList(), // We will fill below properly
            violations = combinedViolations,
            isForced = true,
            unlockCode = localExam.exam?.unlockCode,
            deviceId = repository.getDeviceId()
        )

        // Add existing student answers if available
        val questions = localExam.questions ?: emptyList()
        // Only questions with a non-empty answer are sent; unanswered ones are omitted.
        val answers = mutableListOf<AnswerPayload>()
        questions.forEach { question ->
            val ans = question.studentAnswer
            if (!ans.isNullOrEmpty()) {
                answers.add(AnswerPayload(question.id, ans))
            }
        }

        // The copy replaces the empty answer list in the payload built above.
        val finalPayload = currentPayload.copy(answers = answers)

        // Queue in pending submissions
        repository.savePendingSubmission(finalPayload)
        
        // Mark as completed locally
        val updated = localExam.copy(exam = localExam.exam?.copy(attemptStatus = "completed_violation"))
        // The status is stored in both the exam file and the metadata, so the cached list shows
        // the exam as closed before the server responds.
        repository.saveExamLocally(updated)
        repository.saveCachedExamMetadata(updated)
        
        // Clear the flag
        repository.clearActiveExamId()

        // Notify user
        _uiState.value = _uiState.value.copy(
            errorMessage = "تم رصد مخالفة (خروج من التطبيق) أثناء تأدية الامتحان (${localExam.exam?.title}).\nتم إغلاق الامتحان، يرجى مراجعة المشرف لإعادة فتحه."
        )
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    /**
     * Shows cached profile data first, then replaces it only if the optional fetch succeeds. Any
     * exception is swallowed and leaves the exam list unaffected.
     */
    private suspend fun loadProfileData() {
        try {
            // Try cached profile data first
            val cachedProfile = profileRepository.getCachedProfileData()
            _uiState.value = _uiState.value.copy(profileData = cachedProfile)

            // Try to fetch optional fresh data from optional API
            profileRepository.getOptionalProfileData().onSuccess { optional ->
                _uiState.value = _uiState.value.copy(profileData = optional)
            }
        } catch (e: Exception) {
            // Silently fail — exams still work without profile data
        }
    }
}
