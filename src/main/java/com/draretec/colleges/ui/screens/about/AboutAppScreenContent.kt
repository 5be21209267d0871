/*
 * Builds the full-screen "about" page as a Compose UI. A top bar holds only a dismiss button, and
 * a scrolling column below it holds five titled section cards and a centered footer. Each card's
 * body comes from a separate helper object that is created with the data it needs and then invoked
 * inside the card. The two MutableState flags are not read here. They pass through to the links
 * section, and that section and the caller share the same state objects.
 */
package com.draretec.colleges.ui.screens.about

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Keeps the inputs the screen needs so that invoke() can be called with no arguments. The context
 * goes to three sections, and the two flags are handed on unchanged.
 */
internal class AboutAppScreenContent(
    private val colorScheme: ColorScheme,
    private val onDismiss: () -> Unit,
    private val appName: String,
    private val versionInfo: String,
    private val context: Context,
    private val showPrivacyPolicy: MutableState<Boolean>,
    private val showTermsOfService: MutableState<Boolean>
) {
    /**
     * The opt-in is needed because TopAppBar is marked experimental in Material3.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = colorScheme.background
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorScheme.background)
            ) {
                // The title slot is empty, so the bar shows only the dismiss icon. Zero window
                // insets stop the bar from adding its own status-bar padding.
                TopAppBar(
                    title = { },
                    navigationIcon = { AboutAppDismissButton(onDismiss, colorScheme).invoke() },
                    windowInsets = WindowInsets(0.dp),
                    colors = androidx.compose.material3.TopAppBarDefaults.topAppBarColors(
                        containerColor = colorScheme.surface,
                        navigationIconContentColor = colorScheme.onSurface,
                        titleContentColor = colorScheme.onSurface
                    )
                )
                // The scroll state is remembered, so the scroll position survives recomposition.
                // Because padding comes after verticalScroll, the 16dp padding is part of the
                // scrolled content, and spacedBy puts 16dp between the cards.
                androidx.compose.foundation.layout.Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .background(colorScheme.background)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Every card follows the same pattern. A new helper instance is built on each
                    // composition and its composable invoke() is called inside the card's content
                    // lambda.
                    SectionCard(
                        title = "هوية التطبيق",
                        icon = Icons.Default.PhoneAndroid,
                        iconColor = Color(0xFF007AFF),
                    ) { with(AboutAppInfoRows(appName = appName, versionInfo = versionInfo)) { invoke() } }
                    SectionCard(
                        title = "المطور",
                        icon = Icons.Default.Person,
                        iconColor = Color(0xFF007AFF)
                    ) { with(AboutAppDeveloperSection(context = context)) { invoke() } }
                    SectionCard(
                        title = "التواصل والدعم",
                        icon = Icons.Default.Help,
                        iconColor = Color(0xFF007AFF),
                    ) { with(AboutAppContactSection(context = context)) { invoke() } }
                    SectionCard(
                        title = "حسابات التواصل الاجتماعي",
                        icon = Icons.Default.People,
                        iconColor = Color(0xFF007AFF),
                    ) { with(AboutAppSocialSection(context = context)) { invoke() } }
                    SectionCard(
                        title = "القوانين والسياسات",
                        icon = Icons.Default.Description,
                        iconColor = Color(0xFF007AFF),
                    ) {
                        // These are the same MutableState objects the caller holds, so any write
                        // the links section makes is seen wherever those flags are observed.
                        with(AboutAppLinks(
                            showPrivacyPolicy = showPrivacyPolicy,
                            showTermsOfService = showTermsOfService,
                        )) { invoke() }
                    }
                    // With the column's 16dp spacing, this adds extra space between the last card
                    // and the footer.
                    Spacer(modifier = Modifier.height(8.dp))
                    androidx.compose.foundation.layout.Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            text = "© 2024 جميع الحقوق محفوظة",
                            color = colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            fontSize = 14.sp
                        )
                        // Uses the same variant color at 70% opacity, so this line looks dimmer
                        // than the one above it.
                        Text(
                            text = "تم تطوير هذا التطبيق بواسطة سامر خالد النجار",
                            color = colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                            textAlign = TextAlign.Center,
                            fontSize = 12.sp
                        )
                    }
                    // Leaves space at the bottom so the footer is not flush with the end of the
                    // scroll area.
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}
