/*
 * Shows a fixed developer credit row and a website link row inside a card's column. Tapping the
 * link starts a VIEW intent for the site through the constructor's Context.
 */
package com.draretec.colleges.ui.screens.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Public
import androidx.compose.runtime.Composable

// Content of a SectionCard, invoked within the card's ColumnScope.
internal class AboutAppDeveloperSection(
    private val context: Context,
) {
    @Composable
    fun ColumnScope.invoke() {
        InfoRow("اسم المطور", "سامر يوسف | بإشراف د. كريم ناصر", Icons.Default.Person)
        // The shown text and the launched URI are separate literals, so editing one leaves the
        // other unchanged.
        LinkRow("الموقع الإلكتروني", "https://colleges-app.example", Icons.Default.Public) { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://colleges-app.example"))) }
    }
}
