/*
 * Lays out two grid entries inside a card's column, each opening a social profile page. A tap
 * builds a VIEW intent for an https URI and starts it through the constructor's Context, which
 * leaves the choice of app to the system.
 */
package com.draretec.colleges.ui.screens.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable

// Content of a SectionCard, invoked within the card's ColumnScope.
internal class AboutAppSocialSection(
    private val context: Context,
) {
    @Composable
    fun ColumnScope.invoke() {
        // Each subtitle is display text only, so the handle it shows and the one inside the URI
        // must be kept in step by hand.
        GridLinkItems(
            listOf(
                GridLinkItem(
                    title = "إنستغرام",
                    subtitle = "@colleges_app",
                    icon = Icons.Default.PhotoCamera,
                    onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/colleges_app"))) },
                ),
                GridLinkItem(
                    title = "تيليجرام",
                    subtitle = "@app_developer",
                    icon = Icons.Default.Send,
                    onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/app_developer"))) },
                ),
            ),
        )
    }
}
