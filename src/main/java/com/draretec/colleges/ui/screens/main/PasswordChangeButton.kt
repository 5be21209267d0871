/*
 * Renders the close button of the password-change dialog as a callable composable that shares
 * screen state with its caller. A click hides the dialog at once. It then launches a coroutine
 * that rebuilds the available tabs from the role in the current profile state.
 */
package com.draretec.colleges.ui.screens.main

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.launch

class PasswordChangeButton(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val showPasswordChange: MutableState<Boolean>,
    private val profileState: State<com.draretec.colleges.ui.viewmodels.ProfileState>,
    private val availableTabs: MutableState<List<com.draretec.colleges.data.models.TabItem>>
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                showPasswordChange.value = false
                // تحديث التبويبات بعد إغلاق نافذة تغيير كلمة المرور
                coroutineScope.launch {
                    val userRole = profileState.value.profileData?.userRole
                    // With no loaded role the dialog still closes, but the tabs keep their
                    // previous value.
                    if (userRole != null) {
                        val tabs =
                            com.draretec.colleges.data.models.TabItem.getTabsForRole(
                                userRole
                            )
                        availableTabs.value = tabs
                        // Prints the role and the resulting tab routes to standard output.
                        println("MainScreen: تم تحديث التبويبات بعد إغلاق dialog تغيير كلمة المرور للرتبة $userRole: ${tabs.map { it.route }}")
                    }
                }
            },
            content = { Text("إغلاق") }
        )
    }
}
