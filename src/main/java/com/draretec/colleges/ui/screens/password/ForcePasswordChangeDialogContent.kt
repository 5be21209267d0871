/*
 * Provides the body of a forced password change. The new password is checked locally first, and
 * only a valid one is sent to AuthViewModel.changePasswordForced along with the user's role. A
 * local validation error takes priority over the server error when choosing what to display. A
 * non-null success message from the view model is the signal that triggers onPasswordChanged. The
 * button is disabled while the view model reports loading.
 */
package com.draretec.colleges.ui.screens.password

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.draretec.colleges.ui.viewmodels.AuthViewModel
import com.draretec.colleges.ui.viewmodels.ProfileViewModel

/**
 * The body of the forced password change: a new password typed twice, sent in place of the
 * role's default password (AuthViewModel.changePasswordForced). Success calls [onPasswordChanged].
 */
@Composable
fun ForcePasswordChangeDialogContent(
    onPasswordChanged: () -> Unit,
    authViewModel: AuthViewModel,
    profileViewModel: ProfileViewModel
) {
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val newPasswordVisible = remember { mutableStateOf(false) }
    val confirmPasswordVisible = remember { mutableStateOf(false) }
    // null means the last press passed the local checks. It is recomputed on every press, so
    // fixing the input clears it on the next press.
    val localError = remember { mutableStateOf<String?>(null) }
    val isLoading = authViewModel.isLoading.collectAsState()
    val errorMessage = authViewModel.errorMessage.collectAsState()
    val successMessage = authViewModel.successMessage.collectAsState()
    val profileState = profileViewModel.profileState.collectAsState()

    // Keyed on the message value, so the callback fires when a success message appears, including
    // one that is already set when this content first composes.
    LaunchedEffect(successMessage.value) { if (successMessage.value != null) onPasswordChanged() }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("كلمة المرور الحالية هي كلمة المرور الافتراضية، يجب تغييرها للمتابعة.")
        OutlinedTextField(
            value = newPassword.value,
            onValueChange = { newPassword.value = it },
            label = { Text("كلمة المرور الجديدة") },
            singleLine = true,
            visualTransformation = if (newPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = { androidx.compose.material3.IconButton(onClick = DialogNewPasswordToggleClick(newPasswordVisible)) { DialogNewPasswordToggleIcon(newPasswordVisible)() } },
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = confirmPassword.value,
            onValueChange = { confirmPassword.value = it },
            label = { Text("تأكيد كلمة المرور") },
            singleLine = true,
            visualTransformation = if (confirmPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = { androidx.compose.material3.IconButton(onClick = DialogConfirmPasswordToggleClick(confirmPasswordVisible)) { DialogConfirmPasswordToggleIcon(confirmPasswordVisible)() } },
            modifier = Modifier.fillMaxWidth()
        )
        (localError.value ?: errorMessage.value)?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The checks run in order, and only the first failure is shown. For example, "abc12" fails
        // on length even if both entries match, while "abcdef" against "abcdeg" fails as a
        // mismatch.
        Button(
            onClick = {
                localError.value = when {
                    newPassword.value.length < 6 -> "كلمة المرور يجب أن تكون 6 أحرف على الأقل"
                    newPassword.value != confirmPassword.value -> "كلمتا المرور غير متطابقتين"
                    else -> null
                }
                if (localError.value == null) {
                    // The role comes from the loaded profile, then from the auth user. If neither
                    // is known, null is passed.
                    authViewModel.changePasswordForced(
                        newPassword.value,
                        profileState.value.profileData?.userRole ?: authViewModel.user.value?.role
                    )
                }
            },
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth()
        ) { Text("تغيير كلمة المرور") }
    }
}
