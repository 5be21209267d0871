/*
 * Emits two read-only rows inside a card's column: the app name first, then the version text, both
 * taken from the constructor. Both strings are shown exactly as given, with no checks.
 */
package com.draretec.colleges.ui.screens.about

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.runtime.Composable

// Content of a SectionCard, invoked within the card's ColumnScope.
internal class AboutAppInfoRows(
    private val appName: String,
    private val versionInfo: String,
) {
    @Composable
    fun ColumnScope.invoke() {
        InfoRow("اسم التطبيق", appName, Icons.Default.PhoneAndroid)
        InfoRow("إصدار التطبيق", versionInfo, Icons.Default.Info)
    }
}
