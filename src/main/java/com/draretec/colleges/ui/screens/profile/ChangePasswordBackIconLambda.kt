/*
 * Draws a back-arrow icon tinted with the supplied color scheme's onBackground color; the
 * auto-mirrored arrow flips in right-to-left layouts, so it points the right way for the Arabic
 * description.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class ChangePasswordBackIconLambda(
    private val colorScheme: ColorScheme,
) {
    @Composable
    fun invoke() {
        // The tint is read from the color scheme passed in at construction, so a theme change only
        // shows once a new instance is built.
        val iconColor = colorScheme.onBackground
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "رجوع",
            tint = iconColor,
        )
    }
}
