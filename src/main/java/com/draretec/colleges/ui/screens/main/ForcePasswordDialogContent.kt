/*
 * Wraps the forced password-change dialog in a callable composable object that shares screen state
 * with its caller. When the dialog reports a changed password, a coroutine reads the role from the
 * profile state and the stored password, then asks the auth view model whether that password still
 * counts as a default one for the role. That answer decides whether the dialog stays open. Only a
 * non-default password reloads the tabs for the role.
 */
package com.draretec.colleges.ui.screens.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.draretec.colleges.data.local.PreferencesManager
import com.draretec.colleges.ui.screens.password.ForcePasswordChangeDialogContent
import kotlinx.coroutines.launch

class ForcePasswordDialogContent(
    private val authViewModel: com.draretec.colleges.ui.viewmodels.AuthViewModel,
    private val profileViewModel: com.draretec.colleges.ui.viewmodels.ProfileViewModel,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val preferencesManager: PreferencesManager,
    private val profileState: State<com.draretec.colleges.ui.viewmodels.ProfileState>,
    private val showPasswordChange: MutableState<Boolean>,
    private val availableTabs: MutableState<List<com.draretec.colleges.data.models.TabItem>>
) {
    @Composable
    operator fun invoke() {
        ForcePasswordChangeDialogContent(
            onPasswordChanged = {
                // تحديث المتغيرات بعد تغيير كلمة المرور
                coroutineScope.launch {
                    val userRole = profileState.value.profileData?.userRole
                    val currentPassword = preferencesManager.getPassword()

                    // If the profile has no role yet or no password is stored, the dialog is
                    // closed anyway and the tabs keep their old value.
                    if (userRole != null && currentPassword != null) {
                        val isDefaultPassword = authViewModel.isDefaultPassword(currentPassword, userRole)
                        showPasswordChange.value = isDefaultPassword

                        // Tabs are rebuilt only after a real change, so a default password leaves
                        // the dialog open over the old tabs.
                        if (!isDefaultPassword) {
                            val tabs =
                                com.draretec.colleges.data.models.TabItem.getTabsForRole(
                                    userRole
                                )
                            availableTabs.value = tabs
                        }
                    } else {
                        showPasswordChange.value = false
                    }
                }
            },
            authViewModel = authViewModel,
            profileViewModel = profileViewModel
        )
    }
}
