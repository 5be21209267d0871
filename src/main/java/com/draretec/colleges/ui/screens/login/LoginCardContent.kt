/*
 * Draws the login card's body as a two-step form driven by state holders owned by the caller. An
 * error banner shows whenever the error text is non-empty. Below it, the username field or the
 * password field slides in, depending on showPasswordField. A full-width button at the bottom
 * reads the same holders to decide whether it can be pressed, and passes them with the view model
 * to onLoginClick. Any change to a holder therefore reshapes the card on the next recomposition.
 */
package com.draretec.colleges.ui.screens.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draretec.colleges.ui.viewmodels.AuthViewModel

/**
 * Declared on ColumnScope, so it can only be called inside a Column. It assigns no holder directly
 * and only hands them to the child composables and to onLoginClick.
 */
@Composable
internal fun ColumnScope.LoginCardContent(
    errorMessage: MutableState<String>,
    username: MutableState<String>,
    showPasswordField: MutableState<Boolean>,
    textSecondaryColor: Long,
    password: MutableState<String>,
    passwordVisible: MutableState<Boolean>,
    isLoading: State<Boolean>,
    authViewModel: AuthViewModel
) {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(
            16.dp
        )
    ) {
        // Visibility depends only on emptiness, so setting errorMessage to an empty string is what
        // hides the banner.
        AnimatedVisibility(
            visible = errorMessage.value.isNotEmpty(),
            enter = fadeIn(spring()) + slideInVertically(),
            exit = fadeOut(spring()) + slideOutVertically()
        ) {
            ErrorContent(
                errorMessage,
                username
            )
        }

        Column(
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The two steps are exclusive: exactly one of these blocks is visible for either value
            // of showPasswordField. The offset lambda returns the full width, so each block enters
            // and leaves from the right edge.
            AnimatedVisibility(
                visible = !showPasswordField.value,
                enter = slideInHorizontally(spring()) { it } + fadeIn(),
                exit = slideOutHorizontally(spring()) { it } + fadeOut()
            ) {
                UsernameField(
                    textSecondaryColor,
                    username
                )
            }

            AnimatedVisibility(
                visible = showPasswordField.value,
                enter = slideInHorizontally(spring()) { it } + fadeIn(),
                exit = slideOutHorizontally(spring()) { it } + fadeOut()
            ) {
                // Also receives showPasswordField and username, so this step can reach the first
                // step's state.
                PasswordField(
                    textSecondaryColor,
                    showPasswordField,
                    password,
                    username,
                    passwordVisible
                )
            }
        }

        HorizontalDivider()

        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Shrinks the button to 98% over 200 ms while isLoading is true and returns it to full
            // size once loading ends.
            val scale by animateFloatAsState(
                targetValue = if (isLoading.value) 0.98f else 1f,
                animationSpec = tween(200)
            )

            // Never enabled while loading. On the username step a non-empty username is enough,
            // and on the password step both fields must be non-empty. For example,
            // showPasswordField=true, username="a" and password="" gives false, so the button
            // stays disabled.
            Button(
                onClick = {
                    onLoginClick(
                        authViewModel,
                        showPasswordField,
                        username,
                        password
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .scale(scale),
                enabled = !isLoading.value && (
                        (!showPasswordField.value && username.value.isNotEmpty()) ||
                                (showPasswordField.value && username.value.isNotEmpty() && password.value.isNotEmpty())),
                shape = RoundedCornerShape(16.dp)
            ) {
                // The spinner replaces the label only while isLoading is true.
                if (isLoading.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                } else {
                    Text(
                        "تسجيل الدخول",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        }
    }
}
