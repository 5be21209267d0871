/*
 * Draws the exams screen body. From top to bottom it shows an optional student ID card, the
 * time-integrity warnings, a row of course filter tabs, and then one of three views: a loading
 * spinner, an error with a retry button, or the exam list. ExamsContent builds an ExamsScreenBody
 * from its arguments and invokes it right away with the scaffold padding, so every recomposition
 * makes a new instance. All mutable state lives in holders owned by the caller. The body writes
 * selectedCourse and isBarcodeExpanded itself and passes the unlock-related holders on to
 * filteredExamsItems.
 */
package com.draretec.colleges.ui.screens.exams

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.draretec.colleges.data.models.Exam
import com.draretec.colleges.ui.components.StudentIDCard
import com.draretec.colleges.ui.viewmodels.ExamsUiState
import com.draretec.colleges.ui.viewmodels.ExamsViewModel

/**
 * Implements the composable function type (PaddingValues) -> Unit, so an instance can be called
 * like a composable lambda. It keeps no state of its own; every holder it reads or writes is
 * passed in by the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
private class ExamsScreenBody(
    private val availableCourses: List<String>,
    private val uiState: State<ExamsUiState>,
    private val isBarcodeExpanded: MutableState<Boolean>,
    private val selectedCourse: MutableState<String?>,
    private val viewModel: ExamsViewModel,
    private val filteredExams: List<Exam>,
    private val onNavigateToExam: (String, Boolean) -> Unit,
    private val context: Context,
    private val lastTappedExamId: MutableState<String?>,
    private val unlockTapCount: MutableIntState,
    private val examToUnlock: MutableState<Exam?>,
    private val unlockCodeInput: MutableState<String>,
    private val showUnlockDialog: MutableState<Boolean>,
    private val onShowUnlockQr: (String, String?) -> Unit,
    private val onShowSecretCode: (String, String, String?) -> Unit
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier.padding(padding)
        ) {
            // The card appears only when profileData is non-null. Its toggle inverts the caller's
            // isBarcodeExpanded, so the expanded state survives this object being rebuilt.
            uiState.value.profileData?.let { profile ->
                StudentIDCard(
                    profile = profile,
                    isExpanded = isBarcodeExpanded.value,
                    onToggleExpand = { isBarcodeExpanded.value = !isBarcodeExpanded.value }
                )
            }

            TimeIntegrityWarnings(
                isVerified = uiState.value.isTimeVerified,
                isManipulated = uiState.value.isSystemClockManipulated
            )

            // With an empty course list the whole tab row and its scroll hint are left out. The
            // content below still renders.
            if (availableCourses.isNotEmpty()) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The "All" tab sits at index 0, so each course index is shifted by one. For
                    // courses ["A", "B"] with "B" selected, indexOf gives 1 and the tab index is
                    // 2. A selected value missing from the list gives indexOf -1 and therefore
                    // index 0. The empty indicator and divider lambdas drop the default underline
                    // and divider, so only each Tab's selected flag marks the choice.
                    ScrollableTabRow(
                        selectedTabIndex = if (selectedCourse.value == null) 0 else availableCourses.indexOf(selectedCourse.value) + 1,
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalFadingEdge(), // Use HorizontalFadingEdge here
                        containerColor = Color.Transparent,
                        edgePadding = 0.dp,
                        indicator = {},
                        divider = {}
                    ) {
                        // A null selectedCourse means "no course filter". This tab must stay first
                        // to match the +1 offset in selectedTabIndex.
                        Tab(
                            selected = selectedCourse.value == null,
                            onClick = { selectedCourse.value = null },
                            text = { Text("All") }
                        )
                        // Tabs follow the order of availableCourses, which the index formula
                        // relies on. If a course name appears twice, both tabs compare equal and
                        // show as selected, while indexOf points at the first one.
                        availableCourses.forEach { course ->
                            Tab(
                                selected = selectedCourse.value == course,
                                onClick = { selectedCourse.value = course },
                                text = { Text(course) }
                            )
                        }
                    }
                    // Scroll Hint Arrow
                    ScrollHintArrow(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 8.dp)
                    )
                }
            }

            // The spinner and the error view each require an empty exam list. Once any exams are
            // loaded, the list is shown even while a reload is running or an error message is set.
            // Loading is checked before the error.
            if (uiState.value.isLoading && uiState.value.exams.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (uiState.value.errorMessage != null && uiState.value.exams.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            imageVector = Icons.Default.Info,
                            contentDescription = null,
                            modifier = Modifier.size(48.dp),
                            tint = MaterialTheme.colorScheme.error
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // The non-null assertion relies on the branch condition above, which has
                        // already required errorMessage to be non-null.
                        Text(uiState.value.errorMessage!!, textAlign = TextAlign.Center)
                        // Retry only calls fetchExams on the view model. Whatever it produces
                        // reaches this screen through uiState.
                        Button(
                            onClick = { viewModel.fetchExams() },
                            modifier = Modifier.padding(top = 16.dp)
                        ) {
                            Text("Retry")
                        }
                    }
                }
            } else {
                // The extra 100.dp bottom padding lets the last items scroll clear of anything
                // drawn over the bottom of the screen. Items are spaced 16.dp apart.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 100.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Adds the exam items to this LazyColumn's scope. The exam list, callbacks and
                    // the tap-count and unlock-dialog holders are forwarded unchanged, so the item
                    // code shares that state with the caller.
                    filteredExamsItems(
                        filteredExams = filteredExams,
                        uiState = uiState,
                        viewModel = viewModel,
                        onNavigateToExam = onNavigateToExam,
                        context = context,
                        lastTappedExamId = lastTappedExamId,
                        unlockTapCount = unlockTapCount,
                        examToUnlock = examToUnlock,
                        unlockCodeInput = unlockCodeInput,
                        showUnlockDialog = showUnlockDialog,
                        onShowUnlockQr = onShowUnlockQr,
                        onShowSecretCode = onShowSecretCode
                    )
                }
            }
        }
    }
}

/**
 * Entry point used by the screen. The arguments go to the constructor by position, so their order
 * must match the class parameters. Padding is the one value kept back and passed to invoke
 * instead.
 */
@Composable
internal fun ExamsContent(
    padding: PaddingValues,
    availableCourses: List<String>,
    uiState: State<ExamsUiState>,
    isBarcodeExpanded: MutableState<Boolean>,
    selectedCourse: MutableState<String?>,
    viewModel: ExamsViewModel,
    filteredExams: List<Exam>,
    onNavigateToExam: (String, Boolean) -> Unit,
    context: Context,
    lastTappedExamId: MutableState<String?>,
    unlockTapCount: MutableIntState,
    examToUnlock: MutableState<Exam?>,
    unlockCodeInput: MutableState<String>,
    showUnlockDialog: MutableState<Boolean>,
    onShowUnlockQr: (String, String?) -> Unit,
    onShowSecretCode: (String, String, String?) -> Unit
) = ExamsScreenBody(availableCourses, uiState, isBarcodeExpanded, selectedCourse, viewModel, filteredExams, onNavigateToExam,
    context, lastTappedExamId, unlockTapCount, examToUnlock, unlockCodeInput, showUnlockDialog, onShowUnlockQr, onShowSecretCode)
    .invoke(padding)
