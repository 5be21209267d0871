/*
 * Draws the inside of the logout button within a row, switching both the leading visual and the
 * label on the shared isLoggingOut state that the logout action sets and clears.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of the logout button: a spinner while logging out, otherwise the exit icon
@Composable
internal fun RowScope.DataLoadStatusSectionLogoutContent(
    colorScheme: ColorScheme,
    isLoggingOut: MutableState<Boolean>,
) {
    // Reading .value here and in the label subscribes this composable to the state, so it
    // recomposes when the flag flips.
    if (isLoggingOut.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = colorScheme.onError,
            strokeWidth = 2.dp,
        )
    } else {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ExitToApp,
            contentDescription = "تسجيل الخروج",
            modifier = Modifier.size(18.dp),
        )
    }
    // The spacer and label are drawn in both states, and the spinner and icon are both 18.dp, so
    // the text keeps its position when the flag changes.
    Spacer(Modifier.width(8.dp))
    Text(
        text = if (isLoggingOut.value) "جاري تسجيل الخروج..." else "تسجيل الخروج",
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
}
