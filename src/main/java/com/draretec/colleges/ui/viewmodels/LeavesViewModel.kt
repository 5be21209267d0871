/*
 * Drives a leave-management screen by keeping one LeavesUiState in a StateFlow that every method
 * updates with copy or update. loadInitialData runs at construction: it resolves the profile and
 * role, syncs queued leaves, then launches separate coroutines for leaves, students and
 * departments. For a head of department it also loads the auto-approve setting. Mutating calls go
 * through LeavesRepository, set a success or error message, and on success re-run refreshData so
 * the list matches the server. Locally queued PendingLeave entries sit beside fetched leaves and
 * are edited through the repository's pending store.
 */
package com.draretec.colleges.ui.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draretec.colleges.data.manager.SyncLeavesWorker
import com.draretec.colleges.data.models.LeaveStudent
import com.draretec.colleges.data.models.PendingLeave
import com.draretec.colleges.data.repository.LeavesRepository
import com.draretec.colleges.data.repository.ProfileRepository
import com.draretec.colleges.data.repository.StudentRepository
import com.draretec.colleges.data.models.ProfileData
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LeavesViewModel @Inject constructor(
    private val repository: LeavesRepository,
    private val profileRepository: ProfileRepository,
    private val studentRepository: StudentRepository
) : ViewModel() {

    /**
     * Single source of UI state; uiState exposes it read-only, so all writes go through this
     * class.
     */
    private val _uiState = MutableStateFlow(LeavesUiState())
    val uiState: StateFlow<LeavesUiState> = _uiState.asStateFlow()

    /**
     * Runs once per ViewModel instance, so the initial load starts as soon as the screen gets its
     * ViewModel.
     */
    init {
        loadInitialData()
    }

    fun loadInitialData() {
        viewModelScope.launch {
            // isLoading covers this whole sequence; the loads launched below run in their own
            // coroutines, so the flag can clear before they finish.
            _uiState.value = _uiState.value.copy(isLoading = true)

            // Try to get profile (online), fallback to cached
            val profileData = try { profileRepository.getProfile() } catch (_: Exception) {
                // Any exception from the online call, not only network errors, falls back to the
                // cached profile, which may itself be null, leaving role and depId null.
                profileRepository.getCachedProfileData()
            }
            val role = profileData?.role
            val depId = profileData?.department?.id
            
            Log.d("LeavesViewModel", "Loaded profile for role: $role, dept: $depId")

            _uiState.value = _uiState.value.copy(
                userRole = role
            )

            // Sync pending leaves first
            repository.syncPendingLeaves()
            
            // Load data
            refreshData()
            // refreshData, loadStudents and loadDepartments each launch their own coroutine, so
            // these calls return at once and run concurrently.
            loadStudents()
            loadDepartments()
            
            // If HOD, load auto-approve setting
            if (isHeadOfDepartment(profileData?.role)) {
                // Uses the own department, or the first listed one; see getEffectiveDepartmentId.
                val effectiveDepId = getEffectiveDepartmentId(profileData)
                Log.d("LeavesViewModel", "User is HOD, loading auto-approve for dept: $effectiveDepId")
                loadAutoApproveSetting(effectiveDepId)
            }
            
            // Sync immediately in background
            SyncLeavesWorker.triggerImmediate(profileRepository.context)
            
            // Reached after the sync and HOD checks, not after the concurrently launched loads
            // complete.
            _uiState.value = _uiState.value.copy(isLoading = false)
        }
    }

    fun refreshData() {
        viewModelScope.launch {
            // Filter snapshot taken before the fetch, compared afterwards to detect filter changes
            // made meanwhile.
            val state = _uiState.value
            
            // Try to fetch fresh data
            val result = repository.getLeaves(
                departmentId = state.selectedDepartmentId,
                stageId = state.selectedStageId,
                studentId = null,
                status = state.selectedStatus
            )
            
            val current = _uiState.value
            // If updateFilters ran during the fetch, for example the department changed from A to
            // B, this result is for A and is dropped; the refresh that updateFilters launched will
            // deliver B.
            val filtersUnchanged = current.selectedDepartmentId == state.selectedDepartmentId &&
                current.selectedStageId == state.selectedStageId &&
                current.selectedStatus == state.selectedStatus
            // Leaves and pending leaves are replaced together, so the fetched list and the local
            // queue are shown side by side.
            if (result.isSuccess && filtersUnchanged) {
                val freshLeaves = result.getOrThrow()
                // On success, show both fresh online data AND current pending (local) data
                _uiState.value = _uiState.value.copy(
                    leaves = freshLeaves,
                    pendingLeaves = repository.getPendingLeaves()
                )
            }
            
            // An error is reported even when filters changed, unlike the success path.
            result.exceptionOrNull()?.let { error ->
                _uiState.value = _uiState.value.copy(errorMessage = error.localizedMessage)
            }

            // Uses the snapshot's flag, so the setting follows the role known when the refresh
            // began.
            if (state.isHeadOfDepartment) {
                val profileData = profileRepository.getCachedProfileData()
                loadAutoApproveSetting(getEffectiveDepartmentId(profileData))
            }
        }
    }

    private fun loadStudents() {
        viewModelScope.launch {
            // 1. Load from profile cache
            val cachedProfile = profileRepository.getCachedProfileData()
            val depId = cachedProfile?.department?.id
            
            // A missing cached profile or null student list yields an empty list; a student with
            // no department gets an empty departmentId.
            val profileStudents = cachedProfile?.students?.map { 
                LeaveStudent(
                    id = it.id,
                    name = it.name,
                    departmentId = it.department?.id ?: "",
                    departmentName = it.department?.name
                )
            } ?: emptyList()

            // Merge with current state
            fun updateMergedStudents(newList: List<LeaveStudent>) {
                // distinctBy keeps the first entry per id, so entries in newList override existing
                // state, which overrides profile entries.
                _uiState.update { state ->
                    state.copy(allStudents = (newList + state.allStudents + profileStudents).distinctBy { it.id })
                }
            }

            // 2. Observe cached student entities
            viewModelScope.launch {
                // Collects for as long as viewModelScope lives, merging every emission of cached
                // student entities.
                studentRepository.students.collect { entityStudents ->
                    val mapped = entityStudents.map { 
                        // Entity students all take the cached profile's department id, not one of
                        // their own.
                        LeaveStudent(
                            id = it.id,
                            name = it.name,
                            departmentId = depId ?: "",
                            departmentName = it.department,
                            stageId = it.stageId,
                            stageName = it.stageName
                        )
                    }
                    // Here existing state comes first, so an id already present keeps its earlier
                    // data and only new ids from mapped are added.
                    _uiState.update { state ->
                        state.copy(allStudents = (state.allStudents + mapped + profileStudents).distinctBy { it.id })
                    }
                }
            }

            // 3. Fetch from network
            val result = repository.getStudents(departmentId = depId, stageId = null)
            // A failed network fetch is silent; the list stays as built from cache and profile.
            if (result.isSuccess) {
                val networkStudents = result.getOrThrow()
                updateMergedStudents(networkStudents)
            }
        }
    }

    private fun loadDepartments() {
        viewModelScope.launch {
            val result = repository.getDepartments()
            if (result.isSuccess) {
                // Departments are replaced only on success; on failure the previous list, possibly
                // empty, stays.
                _uiState.value = _uiState.value.copy(departments = result.getOrThrow())
            }
        }
    }

    fun loadAutoApproveSetting(departmentId: String?) {
        viewModelScope.launch {
            Log.d("LeavesViewModel", "Fetching auto-approve setting for dept: $departmentId")
            // departmentId may be null when the profile has no usable department.
            val result = repository.getAutoApproveSetting(departmentId)
            if (result.isSuccess) {
                val value = result.getOrThrow()
                Log.d("LeavesViewModel", "Received auto-approve setting: $value")
                // Only a successful result changes the flag; a failure is only logged and the old
                // value stays.
                _uiState.value = _uiState.value.copy(autoApproveEnabled = value)
            }
            result.exceptionOrNull()?.let { error ->
                Log.e("LeavesViewModel", "Failed to fetch auto-approve setting: ${error.message}")
            }
        }
    }

    fun toggleAutoApprove(enabled: Boolean) {
        viewModelScope.launch {
            val profileData = profileRepository.getCachedProfileData()
            // Same department choice as loadAutoApproveSetting, so toggling and reading target the
            // same department.
            val depId = getEffectiveDepartmentId(profileData)
            
            val result = repository.toggleAutoApprove(enabled, depId)
            if (result.isSuccess) {
                // The local flag changes only after the server accepts it; on failure the switch
                // keeps its previous value.
                _uiState.value = _uiState.value.copy(
                    autoApproveEnabled = enabled
                )
            }
        }
    }

    // Own department first, otherwise the first listed department
    private fun getEffectiveDepartmentId(profile: ProfileData?): String? {
        // Empty strings count as missing: own id "" falls through to the departments list, and if
        // its first id is also empty or absent the result is null.
        val ownId = profile?.department?.id
        if (!ownId.isNullOrEmpty()) return ownId
        val firstId = profile?.departments?.firstOrNull()?.id
        if (!firstId.isNullOrEmpty()) return firstId
        return null
    }

    private fun isHeadOfDepartment(role: String?): Boolean {
        // Trimming and lowercasing make " Head Of Department " match; "HeadOfDepartment" matches
        // the second form, any other spacing or punctuation does not.
        val r = role?.trim()?.lowercase() ?: ""
        return r == "head of department" || r == "headofdepartment"
    }

    fun addLeave(studentId: String, departmentId: String, stageId: String?, startDate: String, endDate: String, leaveType: String, reason: String?) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            
            // Look up the student name locally
            val studentName = _uiState.value.allStudents.find { it.id == studentId }?.name ?: "طالب"
            
            // A random UUID is the local id, so pending entries can be found, edited and deleted
            // before any server id exists.
            val leave = PendingLeave(
                id = UUID.randomUUID().toString(),
                studentId = studentId,
                studentName = studentName,
                departmentId = departmentId,
                stageId = stageId,
                startDate = startDate,
                endDate = endDate,
                leaveType = leaveType,
                reason = reason
            )
            
            // Success is followed by refreshData; failure reloads the pending list and starts the
            // background sync.
            val result = repository.addLeave(leave)
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(isLoading = false, successMessage = "تم إضافة الإجازة بنجاح")
                refreshData()
            }
            result.exceptionOrNull()?.let { error ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = error.localizedMessage,
                    pendingLeaves = repository.getPendingLeaves()
                )
                // Trigger background sync to push our local queue
                SyncLeavesWorker.triggerImmediate(profileRepository.context)
            }
        }
    }

    /**
     * rejectionReason defaults to null, so callers only pass it when rejecting.
     */
    fun updateLeaveStatus(leaveId: String, status: String, rejectionReason: String? = null) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            val result = repository.updateLeaveStatus(leaveId, status, rejectionReason)
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(isLoading = false, successMessage = "تم تحديث الحالة بنجاح")
                refreshData()
            }
            result.exceptionOrNull()?.let { error ->
                _uiState.value = _uiState.value.copy(errorMessage = error.localizedMessage, isLoading = false)
            }
        }
    }

    fun updateLeave(leaveId: String, leaveType: String, reason: String?) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            val result = repository.updateLeave(leaveId, leaveType, reason)
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(isLoading = false, successMessage = "تم تعديل الإجازة بنجاح")
                refreshData()
            }
            result.exceptionOrNull()?.let { error ->
                _uiState.value = _uiState.value.copy(errorMessage = error.localizedMessage, isLoading = false)
            }
        }
    }

    fun deleteLeave(leaveId: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            val result = repository.deleteLeave(leaveId)
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(isLoading = false, successMessage = "تم حذف الإجازة بنجاح")
                refreshData()
            }
            result.exceptionOrNull()?.let { error ->
                _uiState.value = _uiState.value.copy(errorMessage = error.localizedMessage, isLoading = false)
            }
        }
    }

    fun updatePendingLeave(id: String, typeMapLabel: String, reason: String?) {
        viewModelScope.launch {
            // Quietly does nothing if the id is no longer in the pending store, for example after
            // a sync removed it.
            val pending = repository.getPendingLeaves().find { it.id == id } ?: return@launch
            val updated = pending.copy(leaveType = typeMapLabel, reason = reason)
            repository.updatePendingLeave(updated)
            // Re-reads the whole pending list from the repository instead of patching state, so
            // the UI reflects the stored copy.
            _uiState.update { it.copy(pendingLeaves = repository.getPendingLeaves()) }
        }
    }

    fun deletePendingLeave(id: String) {
        // Runs on the calling thread with no coroutine, then reloads the pending list the same way
        // as updatePendingLeave.
        repository.deletePendingLeave(id)
        _uiState.update { it.copy(pendingLeaves = repository.getPendingLeaves()) }
    }

    fun updateSearchQuery(query: String) {
        // Only stores the query; it causes no fetch.
        _uiState.value = _uiState.value.copy(searchQuery = query)
    }

    fun updateFilters(departmentId: String?, stageId: String?, status: String?) {
        // The three filters are set together in one copy, then refreshData snapshots them, so a
        // fetch always sees a consistent set.
        _uiState.value = _uiState.value.copy(
            selectedDepartmentId = departmentId,
            selectedStageId = stageId,
            selectedStatus = status
        )
        refreshData()
    }

    fun clearMessages() {
        // Clears both messages at once, presumably after the UI has shown them.
        _uiState.value = _uiState.value.copy(errorMessage = null, successMessage = null)
    }
}
