/*
 * Builds the body of the leaves screen from one snapshot of LeavesUiState: a pull-to-refresh box
 * holding a search bar, an auto-approve header for heads of department, and either an empty state
 * or a lazy list. The list shows pending leaves first, then student leaves narrowed by the search
 * query. User actions go to LeavesViewModel, and edit choices are written into the MutableState
 * holders the caller passes in. A refresh indicator is drawn over everything.
 */
package com.draretec.colleges.ui.screens.leaves

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.draretec.colleges.data.models.PendingLeave
import com.draretec.colleges.data.models.StudentLeave
import com.draretec.colleges.ui.viewmodels.LeavesUiState
import com.draretec.colleges.ui.viewmodels.LeavesViewModel

@OptIn(ExperimentalMaterialApi::class)
internal class LeavesScreenContent(
    private val colorScheme: ColorScheme,
    private val pullRefreshState: PullRefreshState,
    private val uiState: State<LeavesUiState>,
    private val viewModel: LeavesViewModel,
    private val showFilterSheet: MutableState<Boolean>,
    private val selectedPendingLeaveForEdit: MutableState<PendingLeave?>,
    private val selectedLeaveForEdit: MutableState<StudentLeave?>
) {
    /**
     * Being an operator, an instance is called like a composable function with the scaffold's
     * inner padding.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The pullRefresh modifier on the outer Box lets a drag anywhere in the content drive
        // pullRefreshState.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(colorScheme.background)
                .pullRefresh(pullRefreshState)
        ) {
            // Leaves whose student name or leave type matches the search query, ignoring case
            val filteredLeaves = uiState.value.leaves.filter {
                it.studentName.contains(
                    uiState.value.searchQuery,
                    ignoreCase = true
                ) || it.leaveType.contains(uiState.value.searchQuery, ignoreCase = true)
            }

            Column(modifier = Modifier.fillMaxSize()) {
                LeavesSearchBar(
                    query = uiState.value.searchQuery,
                    onQueryChanged = viewModel::updateSearchQuery,
                    onDismissSearch = remember { { showFilterSheet.value = false } })

                // Only heads of department see the auto-approve toggle.
                if (uiState.value.isHeadOfDepartment) {
                    AutoApproveHeader(
                        isEnabled = uiState.value.autoApproveEnabled,
                        onToggle = viewModel::toggleAutoApprove
                    )
                }

                // The empty state needs both lists empty and no load running. During a first load
                // with no data, an empty list shows instead, under the spinner. If the query hides
                // every student leave but one pending leave exists, only the pending section is
                // shown.
                if (filteredLeaves.isEmpty() && uiState.value.pendingLeaves.isEmpty() && !uiState.value.isLoading) {
                    EmptyLeavesState()
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(
                            start = 16.dp,
                            top = 16.dp,
                            end = 16.dp,
                            bottom = 100.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        if (uiState.value.pendingLeaves.isNotEmpty()) {
                            item { PendingLeavesHeader() }
                            val pending = uiState.value.pendingLeaves
                            // Rows are keyed by leave id, so ids must be unique in the list, since
                            // LazyColumn throws on duplicate keys. The search query does not
                            // filter pending leaves.
                            items(pending.size, PendingKeyAt({ it.id }, pending), PendingContentTypeAt(NullContentTypeA, pending)) {
                                // A new PendingLeaveContent is built for each row on each
                                // composition and given the row index.
                                with(PendingLeaveContent(pending, viewModel, selectedPendingLeaveForEdit)) { invoke(it) }
                            }
                        }

                        if (filteredLeaves.isNotEmpty()) {
                            item { with(SectionHeaderItem(colorScheme)) { invoke() } }
                            // Indexes here refer to filteredLeaves, not the full uiState list.
                            items(filteredLeaves.size, StudentKeyAt({ it.id }, filteredLeaves), StudentContentTypeAt(NullContentTypeB, filteredLeaves)) {
                                with(StudentLeaveContent(filteredLeaves, uiState, viewModel, selectedLeaveForEdit)) { invoke(it) }
                            }
                        }
                    }
                }
            }

            // Placed after the Column so it draws on top, aligned to the top centre; it spins
            // while isLoading is true.
            PullRefreshIndicator(
                refreshing = uiState.value.isLoading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                backgroundColor = colorScheme.surface,
                contentColor = colorScheme.primary
            )
        }
    }
}
