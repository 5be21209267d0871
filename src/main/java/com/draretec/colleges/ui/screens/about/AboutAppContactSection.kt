/*
 * Renders two tappable grid entries inside a card's column: one opens a mail chooser addressed to
 * the support inbox, the other opens a chat link through whichever app handles the web URL. Both
 * taps launch their intents through the Context given at construction, so that Context must be
 * able to start activities.
 */
package com.draretec.colleges.ui.screens.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Email
import androidx.compose.runtime.Composable

// Content of a SectionCard, invoked within the card's ColumnScope.
internal class AboutAppContactSection(
    private val context: Context,
) {
    @Composable
    fun ColumnScope.invoke() {
        GridLinkItems(
            listOf(
                GridLinkItem(
                    title = "البريد الإلكتروني",
                    subtitle = "support@colleges-app.example",
                    icon = Icons.Default.Email,
                    onClick = {
                        val intent = Intent(Intent.ACTION_SENDTO).apply {
                            // Pairing ACTION_SENDTO with a bare mailto: scheme limits the handlers
                            // to email apps. The recipient travels in EXTRA_EMAIL, which has to be
                            // a String array, not a single String.
                            data = Uri.parse("mailto:")
                            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@colleges-app.example"))
                        }
                        context.startActivity(Intent.createChooser(intent, "إرسال بريد إلكتروني"))
                    },
                ),
                GridLinkItem(
                    title = "واتساب",
                    subtitle = "+10000000000",
                    icon = Icons.Default.Chat,
                    onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/10000000000"))) },
                ),
            ),
        )
    }
}
