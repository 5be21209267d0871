/*
 * Fills the profile screen's lazy list: invoking it with a LazyListScope adds items in a fixed
 * top-to-bottom order. While shouldShowSkeleton is true, only four placeholder items are added.
 * Otherwise the sections come from the current profile data, and optional items are chosen by
 * barcode presence, profile completeness, the role string and violations. The item callbacks start
 * no work themselves; they set the MutableState flags passed in, such as showEditProfileDialog, to
 * true. The skeleton flag and loadedStudentsCount are fixed at construction, while profileState is
 * read each time invoke runs.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.ui.viewmodels.AuthViewModel
import com.draretec.colleges.ui.viewmodels.ProfileState
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import com.draretec.colleges.ui.viewmodels.StudentViewModel

internal class ProfileListContent(
    private val shouldShowSkeleton: Boolean,
    private val profileState: State<ProfileState>,
    private val showImagePicker: MutableState<Boolean>,
    private val isUploadingImage: MutableState<Boolean>,
    private val isProfileBlurred: MutableState<Boolean>,
    private val dataLoadStatusManager: DataLoadStatusManager,
    private val scheduleViewModel: ScheduleViewModel,
    private val studentViewModel: StudentViewModel,
    private val authViewModel: AuthViewModel,
    private val onLogout: () -> Unit,
    private val showEditProfileDialog: MutableState<Boolean>,
    private val loadedStudentsCount: Int,
    private val showLogoutDialog: MutableState<Boolean>,
    private val showChangePasswordDialog: MutableState<Boolean>,
    private val showAboutDialog: MutableState<Boolean>,
    private val showLoadedStudentsDialog: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    /**
     * Reads profileState.value when called. When it holds no profile data and the skeleton is off,
     * no items are added at all.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // The skeleton branch replaces every real section, settings included, so nothing built
        // from profile data appears while it is shown.
        if (shouldShowSkeleton) {
            lazyColumn.item {
                ProfileInfoSkeleton()
            }
            
            lazyColumn.item {
                RoleInfoSkeleton()
            }
            
            lazyColumn.item {
                ViolationsSkeleton()
            }
            
            lazyColumn.item {
                SettingsSkeleton()
            }
        } else {
            // Everything inside this block needs non-null profileData, and the header and actions
            // items are always added first.
            profileState.value.profileData?.let { profile ->
                lazyColumn.item {
                    ProfileHeader(
                        profileData = profile,
                        showImagePicker = showImagePicker,
                        isUploadingImage = isUploadingImage,
                        isProfileBlurred = isProfileBlurred
                    )
                }

                lazyColumn.item {
                    ProfileActions(
                        dataLoadStatusManager = dataLoadStatusManager,
                        scheduleViewModel = scheduleViewModel,
                        studentViewModel = studentViewModel,
                        authViewModel = authViewModel,
                        onLogout = onLogout,
                        profileData = profile
                    )
                }

                // The barcode item is added only when the profile has a barcode; otherwise the
                // list goes straight to the next section.
                if (profile.barcode != null) {
                    lazyColumn.item {
                        ProfileBarcode(profileData = profile)
                    }
                }

                // The completion prompt appears only when isProfileComplete returns false, and it
                // sits above the info section. Both open the same edit dialog by setting
                // showEditProfileDialog.
                if (!isProfileComplete(profile)) {
                    lazyColumn.item {
                        ProfileCompletionPrompt(
                            profileData = profile,
                            onEditProfile = { showEditProfileDialog.value = true }
                        )
                    }
                }

                lazyColumn.item {
                    ProfileInfoSection(
                        profileData = profile,
                        onEditProfile = { showEditProfileDialog.value = true }
                    )
                }

                // The role-info item is skipped for four exact role strings and shown for any
                // other value. For example, "Teacher" gets both this item and ProfileTeacherInfo,
                // "Admin" gets only ProfileAdminInfo, and "Parent" gets neither.
                if (
                    profile.userRole != "Developer" &&
                    profile.userRole != "Secretary" &&
                    profile.userRole != "Admin" &&
                    profile.userRole != "Parent"
                ) {
                    lazyColumn.item {
                        ProfileRoleInfo(profileData = profile)
                    }
                }

                // Role-specific details; other roles get no extra section
                when (profile.userRole) {
                    "Head of Department", "Course Coordinator" -> {
                        lazyColumn.item {
                            ProfileCoordinatorInfo(profileData = profile)
                        }
                    }
                    "Admin", "Developer" -> {
                        lazyColumn.item {
                            ProfileAdminInfo(profileData = profile)
                        }
                    }
                    "Teacher" -> {
                        lazyColumn.item {
                            ProfileTeacherInfo(profileData = profile)
                        }
                    }
                }

                // Violations are listed only for the exact role "Student" and only when the list
                // is non-empty, so a student with no violations gets no empty section.
                if (profile.userRole == "Student" && profile.student_violations.isNotEmpty()) {
                    lazyColumn.item {
                        ProfileViolations(profileData = profile)
                    }
                }
            }

            // Settings sit outside the let block, so they are always added after every role
            // section, yet they still require profile data.
            if (profileState.value.profileData != null) {
                lazyColumn.item {
                    // Each callback is wrapped in remember inside the item's composable content,
                    // so the same lambda instances are kept across recompositions of that item.
                    SettingsSection(
                        onShowLogout = remember { { showLogoutDialog.value = true } },
                        onShowChangePassword = remember { { showChangePasswordDialog.value = true } },
                        onShowAbout = remember { { showAboutDialog.value = true } },
                        onShowLoadedStudents = remember { { showLoadedStudentsDialog.value = true } },
                        loadedStudentsCount = loadedStudentsCount,
                        userRole = profileState.value.profileData?.userRole
                    )
                }
            }
        }
    }
}
