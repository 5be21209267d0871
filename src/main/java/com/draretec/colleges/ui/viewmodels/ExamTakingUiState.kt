package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.data.models.Question
import com.draretec.colleges.data.models.Violation
import com.draretec.colleges.data.models.ProfileData

/**
 * Defaults give the state before an exam loads: no exam, no answers, first question, zero time
 * left.
 */
data class ExamTakingUiState(
    val exam: Exam? = null,
    val questionsMetadata: List<QuestionMetadata> = emptyList(),
    val currentQuestion: Question? = null,
    val currentQuestionIndex: Int = 0,
    val answers: Map<String, String> = emptyMap(),
    val timeRemainingMs: Long = 0,
    val isTimeUp: Boolean = false,
    val showSubmitConfirmation: Boolean = false,
    val showTerminationAlert: Boolean = false,
    val terminationMessage: String = "",
    val isReviewMode: Boolean = false,
    val totalScore: Double? = null,
    val violations: List<Violation> = emptyList(),
    val exitCount: Int = 0,
    val isSubmitted: Boolean = false,
    val isSubmitting: Boolean = false,
    val showOfflineSuccessAlert: Boolean = false,
    val showTimeWarning: Boolean = false,
    val isLoadingError: Boolean = false,
    val showQrScanner: Boolean = false,
    val userRole: String? = null,
    val profileData: ProfileData? = null
) {
    /**
     * Exact, case-sensitive match on five role names, so a null role or any other spelling counts
     * as non-staff. Declared in the body, so it is derived from userRole rather than stored or
     * compared separately.
     */
    val isStaff: Boolean
        get() = userRole == "Teacher" || 
                userRole == "Head of Department" || 
                userRole == "Admin" || 
                userRole == "Course Coordinator" || 
                userRole == "Developer"
}
