/*
 * Draws the profile screen as a pull-to-refresh lazy list over a vertical gradient. A refresh
 * indicator and an optional change-password overlay are stacked on top of the list in the same
 * Box. Which rows appear depends on the skeleton flag and on one snapshot of ProfileState: rows
 * that depend on the profile show only when a profile exists, while the spacers and the about card
 * are always added. Most clicks only set one of the passed-in MutableState flags to true. Of those
 * flags, only showChangePasswordDialog is acted on inside this class.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draretec.colleges.BuildConfig
import com.draretec.colleges.R
import com.draretec.colleges.data.manager.DataLoadStatusManager
import com.draretec.colleges.ui.viewmodels.AuthViewModel
import com.draretec.colleges.ui.viewmodels.ProfileState
import com.draretec.colleges.ui.viewmodels.ProfileViewModel
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel
import com.draretec.colleges.ui.viewmodels.StudentViewModel

/**
 * All screen state and view models arrive as constructor fields, so invoke takes no parameters.
 * Compose tracks changes only through the State and MutableState fields read during invoke. Plain
 * values such as shouldShowSkeleton and loadedStudentsCount are fixed for an instance, so a new
 * value needs a new instance.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class ProfileScreenContent(
    private val pullRefreshState: PullRefreshState,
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
    private val showLoadedStudentsDialog: MutableState<Boolean>,
    private val isRefreshing: MutableState<Boolean>,
    private val viewModel: ProfileViewModel,
) {
    /**
     * Reading profileState, isUploadingImage, isRefreshing and showChangePasswordDialog here
     * subscribes this composition to them, so a change to any of them redraws the parts that read
     * it.
     */
    @Composable
    operator fun invoke() {
        // The background fades from the theme background to surfaceVariant at 30% alpha, so its
        // look follows whichever light or dark scheme is active.
        val colorScheme = MaterialTheme.colorScheme
        // pullRefresh sits on the parent Box because it reacts to nested scroll events coming up
        // from the LazyColumn; the indicator drawn later in this Box is driven by the same
        // pullRefreshState.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            colorScheme.background,
                            colorScheme.surfaceVariant.copy(alpha = 0.3f)
                        )
                    )
                )
                .pullRefresh(pullRefreshState)
        ) {
            // spacedBy(14.dp) puts a 14 dp gap between every pair of items, spacer items included.
            // Two cards separated by a spacer of height h therefore end up h + 28 dp apart. The
            // 100 dp bottom padding leaves empty room below the last row.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding(),
                contentPadding = PaddingValues(
                    start = 16.dp,
                    top = 12.dp,
                    end = 16.dp,
                    bottom = 100.dp
                ),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Read once per build of the list. Every profile-dependent item below checks this
                // same snapshot, so those items appear or vanish together.
                val profileData = profileState.value.profile
                // The skeleton replaces only the header. The later rows are still built from
                // profileData, so if a profile is already loaded, the edit, actions and logout
                // rows appear under the skeleton.
                if (shouldShowSkeleton) {
                    item(key = "profile_skeleton_loader") {
                        ProfileScreenSkeleton()
                    }
                } else {
                // Expressive Profile Header - Only show if we have data
                if (profileData != null) {
                    // Stable string keys let LazyColumn keep each row's state and position when
                    // items around it are added or removed. Each key in this list must be
                    // distinct, or LazyColumn throws.
                    item(key = "profile_header") {
                        // The profile is mapped into the User shape the header expects. A missing
                        // phone or student ID becomes an empty string, and the role string goes
                        // through toUserRole. isUploading is passed as a Boolean read here, while
                        // showImagePicker and isBlurred are passed as MutableState objects, which
                        // gives the header write access to them.
                        ProfileHeaderExpressive(
                            user = User(
                                id = profileData.id,
                                fullName = profileData.name,
                                email = profileData.email,
                                phone = profileData.phone ?: "",
                                role = profileData.role.toUserRole(),
                                studentId = profileData.studentId ?: "",
                                group = profileData.groupId,
                                profileImage = profileData.profileImage
                            ),
                            gradientColors = getRoleGradientColors(profileData.role),
                            showImagePicker = showImagePicker,
                            profileState = profileState,
                            isUploading = isUploadingImage.value,
                            isBlurred = isProfileBlurred
                        )
                    } // End item
                } // End if profileData != null
                } // End else (data loaded)

                // Unlike the profile rows, this spacer is added unconditionally. With no profile
                // and no skeleton, the list holds only spacers and the about card, plus the debug
                // panel in debug builds.
                item(key = "section_spacer_1") { Spacer(Modifier.height(SpacingConstants.Medium)) }

                // Debug-only: Data loading status snapshot
                if (BuildConfig.DEBUG) {
                    // Added only when BuildConfig.DEBUG is true. Its refresh action marks
                    // students, teachers, groups and subjects dirty on the schedule view model, in
                    // that order, and then asks the student view model to refresh, tagging the
                    // call with its source.
                    item(key = "data_load_status_panel") {
                        DataLoadStatusPanel(
                            status = dataLoadStatusManager.status,
                            onRefreshClick = {
                                scheduleViewModel.markDirty(AdminDataType.STUDENTS)
                                scheduleViewModel.markDirty(AdminDataType.TEACHERS)
                                scheduleViewModel.markDirty(AdminDataType.GROUPS)
                                scheduleViewModel.markDirty(AdminDataType.SUBJECTS)
                                studentViewModel.refresh(source = "Debug panel")
                            },
                            onDebugClick = {
                                if (BuildConfig.DEBUG) {
                                    scheduleViewModel.debugStudentDependencies()
                                }
                            }
                        )
                    }
                    item(key = "section_spacer_dbg") { Spacer(Modifier.height(SpacingConstants.Standard)) }
                }

                // Edit Profile Button
                if (profileData != null) {
                    // Clicking only sets showEditProfileDialog to true. CloseEditProfileAction and
                    // EditProfileSavedAction in this package are what set it back to false.
                    item(key = "edit_profile_button") {
                        Button(
                            onClick = { showEditProfileDialog.value = true },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(SpacingConstants.ButtonHeight),
                            shape = ExpressiveShapes.Button,
                            contentPadding = PaddingValues(0.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary
                            )
                        ) {
                            // contentDescription is null because the Text beside the icon already
                            // labels the button for accessibility services.
                            Icon(
                                imageVector = Icons.Filled.Edit,
                                contentDescription = null,
                                modifier = Modifier.size(SpacingConstants.IconSize)
                            )
                            Spacer(modifier = Modifier.width(SpacingConstants.StandardExtra))
                            Text(
                                text = stringResource(R.string.profile_edit_profile),
                                style = MaterialTheme.typography.titleMedium
                            )
                        }
                    } // End item
                } // End if
                item(key = "section_spacer_edit") { Spacer(Modifier.height(SpacingConstants.Medium)) }

                // Expressive Role-Specific Dashboard - EXCLUDED FOR STUDENTS
                if (profileData != null && profileData.role != UserRole.STUDENT.name) {
                    // Added for every role except student. The check compares the raw role string
                    // with UserRole.STUDENT.name case-sensitively, so only exact text such as
                    // "STUDENT" hides the dashboard; "student" would show it. Its password click
                    // sets the flag that the overlay at the bottom of this Box watches.
                    item(key = "role_dashboard") {
                        RoleSpecificDashboard(
                            role = profileData.role,
                            onPasswordChangeClick = { showChangePasswordDialog.value = true },
                            studentsCount = loadedStudentsCount
                        )
                    } // End item
                }
                item(key = "section_spacer_2") { Spacer(Modifier.height(SpacingConstants.Medium)) }

                // Action Buttons
                if (profileData != null) {
                    // The heading and the settings card are added only when a profile exists. The
                    // about card below is not gated, so with no profile it appears without this
                    // heading.
                    item(key = "section_actions") { 
                        Text(
                            text = stringResource(R.string.account_actions),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(
                                bottom = SpacingConstants.StandardExtra
                            )
                        )
                    }
                    item(key = "section_settings") {
                         ExpressiveactionCard(
                            title = stringResource(R.string.settings),
                            subtitle = stringResource(R.string.subtitle_app_settings),
                            leadingIcon = {
                                Icon(
                                    imageVector = Icons.Outlined.Settings,
                                    contentDescription = null,
                                    modifier = Modifier.size(SpacingConstants.IconSize),
                                    tint = MaterialTheme.colorScheme.secondary
                                )
                            },
                            onClick = { },
                            modifier = Modifier.fillMaxWidth()
                        ) // End ExpressiveactionCard
                    } // End item
                } // End if
                // Spacers after gated rows are still added when those rows are absent. Each one
                // still adds its own height plus a 14 dp gap, so with no profile several gaps
                // stack up.
                item(key = "section_spacer_settings") { Spacer(Modifier.height(SpacingConstants.Standard)) }

                    // This card sits outside every profile check, so it shows in all states,
                    // including under the skeleton. Its click sets showAboutDialog, which
                    // CloseAboutDialogAction resets.
                    item(key = "section_what_new") {
                         ExpressiveactionCard(
                            title = stringResource(R.string.about_title),
                            subtitle = stringResource(R.string.about_message),
                            leadingIcon = {
                                Icon(
                                    imageVector = Icons.Outlined.Info,
                                    contentDescription = null,
                                    modifier = Modifier.size(SpacingConstants.IconSize),
                                    tint = MaterialTheme.colorScheme.tertiary
                                )
                            },
                            onClick = { 
                                showAboutDialog.value = true 
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) // End ExpressiveactionCard
                    } // End item
                item(key = "section_spacer_new") { Spacer(Modifier.height(SpacingConstants.Standard)) }

                if (profileData != null) {
                    // Logout takes two steps here. The card only sets showLogoutDialog to true and
                    // does not sign the user out itself.
                    item(key = "section_logout") {
                         ExpressiveactionCard(
                            title = stringResource(R.string.profile_logout_button),
                            subtitle = stringResource(R.string.profile_logout_subtitle),
                            leadingIcon = {
                                Icon(
                                    imageVector = Icons.AutoMirrored.Outlined.Logout,
                                    contentDescription = null,
                                    modifier = Modifier.size(SpacingConstants.IconSize),
                                    tint = MaterialTheme.colorScheme.error
                                )
                            },
                            onClick = { showLogoutDialog.value = true },
                            modifier = Modifier.fillMaxWidth()
                        ) // End ExpressiveactionCard
                    } // End item
                } // End if
                item(key = "section_spacer_logout_bottom") { Spacer(Modifier.height(SpacingConstants.Standard)) }
            }

            // Pull Refresh Indicator
            PullRefreshIndicator(
                refreshing = isRefreshing.value,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // Drawn after the list and the indicator in the same Box, so the change-password
            // screen covers both while the flag is true.
            if (showChangePasswordDialog.value) {
                // BackHandler is composed only while the overlay shows, so the system back gesture
                // closes the overlay instead of leaving the screen. Once the flag turns false it
                // leaves composition, and back handling passes to the handlers registered before
                // it.
                BackHandler(onBack = { showChangePasswordDialog.value = false })
                // Both back paths set the same flag to false. changePassword goes to the view
                // model, and its outcome comes back only through the isLoading, errorMessage and
                // successMessage of ProfileState read here. The overlay therefore also shows
                // whatever the last profile operation left in that state.
                ChangePasswordScreen(
                    onBack = { showChangePasswordDialog.value = false },
                    onChangePassword = { oldPw, newPw -> 
                        viewModel.changePassword(oldPw, newPw)
                    },
                    isLoading = profileState.value.isLoading,
                    error = profileState.value.errorMessage,
                    successMessage = profileState.value.successMessage,
                    onResetState = { viewModel.clearSuccessMessage() }
                )
            }
        }
    }
}
