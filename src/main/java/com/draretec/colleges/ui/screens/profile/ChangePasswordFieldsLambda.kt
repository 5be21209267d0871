/*
 * Renders the body of a password-change form: three password inputs, live strength and match
 * feedback, a divider, then a confirm and a cancel button. The caller owns every text and
 * visibility MutableState, and this class only reads and writes them, so the values last as long
 * as the caller keeps those states. Typing writes to a state, and the next recomposition re-reads
 * it to refresh the indicators and the confirm button's enabled flag. Confirm hands the current
 * and new passwords to onConfirm, and cancel calls onDismiss directly. isLoading is a plain
 * constructor value, so a new instance is needed whenever the loading status changes.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ChangePasswordFieldsLambda(
    private val colorScheme: ColorScheme,
    private val currentPasswordState: MutableState<String>,
    private val showCurrentPasswordState: MutableState<Boolean>,
    private val newPasswordState: MutableState<String>,
    private val showNewPasswordState: MutableState<Boolean>,
    private val confirmPasswordState: MutableState<String>,
    private val showConfirmPasswordState: MutableState<Boolean>,
    private val isLoading: Boolean,
    private val onConfirm: (String, String) -> Unit,
    private val onDismiss: () -> Unit,
) {
    /**
     * Must be called from a composable context, and the caller supplies the surrounding column so
     * the two inner columns and the divider stack vertically.
     */
    @Composable
    fun invoke(
        colScope: ColumnScope,
    ) {
        Column(
            modifier = Modifier.padding(22.dp),
        verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each field's change and toggle callbacks are remembered, so the same lambda
            // instances survive recomposition. They write straight into the caller's MutableState
            // objects rather than into local copies.
            PasswordField(
                label = "كلمة المرور الحالية",
                value = currentPasswordState.value,
                onValueChange = remember { { value: String -> currentPasswordState.value = value } },
                show = showCurrentPasswordState.value,
                onToggleShow = remember { { showCurrentPasswordState.value = !showCurrentPasswordState.value } },
                icon = Icons.Default.Lock,
            )
            Spacer(Modifier.height(20.dp))
            PasswordField(
                label = "كلمة المرور الجديدة",
                value = newPasswordState.value,
                onValueChange = remember { { value: String -> newPasswordState.value = value } },
                show = showNewPasswordState.value,
                onToggleShow = remember { { showNewPasswordState.value = !showNewPasswordState.value } },
                icon = Icons.Default.Lock,
            )
            // The strength indicator appears only once the new password has at least one
            // character, so an empty field shows no feedback at all.
            if (newPasswordState.value.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                PasswordStrengthIndicator(newPasswordState.value)
            }
            Spacer(Modifier.height(20.dp))
            PasswordField(
                label = "تأكيد كلمة المرور الجديدة",
                value = confirmPasswordState.value,
                onValueChange = remember { { value: String -> confirmPasswordState.value = value } },
                show = showConfirmPasswordState.value,
                onToggleShow = remember { { showConfirmPasswordState.value = !showConfirmPasswordState.value } },
                icon = Icons.Default.Lock,
            )
            // The match indicator compares the new password with its confirmation, and it is shown
            // only after the confirmation field is non-empty.
            if (confirmPasswordState.value.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                PasswordMatchIndicator(newPasswordState.value, confirmPasswordState.value)
            }
        }
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 22.dp, vertical = 0.dp),
            color = colorScheme.outlineVariant,
        )
        // Whitespace-only input counts as blank, so "   " keeps the button disabled. The equality
        // check is exact: a new password "abc" with confirmation "abc " leaves canConfirm false.
        // An in-flight request also disables the button.
        val canConfirm = currentPasswordState.value.isNotBlank()
            && newPasswordState.value.isNotBlank()
            && confirmPasswordState.value.isNotBlank()
            && newPasswordState.value == confirmPasswordState.value
            && !isLoading
        Column(
            modifier = Modifier.padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
        ) {
            // The click lambda is keyed on onConfirm and reads the state values at click time, so
            // it always sends the latest text. The confirmation value is not passed, because it
            // has already been checked to equal the new password.
            Button(
                onClick = remember(onConfirm) {
                    { onConfirm(currentPasswordState.value, newPasswordState.value) }
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                enabled = canConfirm,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF2196F3),
                ),
                ) {
                    // The label content depends on isLoading, which lets the button show a
                    // different label while a request is in flight.
                    ChangePasswordButtonLabel(isLoading)
            }
            // Unlike confirm, cancel has no enabled condition, so it stays clickable even while
            // loading.
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = colorScheme.onSurfaceVariant,
                ),
            ) {
                Text(text = "إلغاء")
            }
        }
    }
}
