package com.draretec.colleges.ui.screens.about

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/** The about dialog's body; opening the policy or the terms is passed up to [AboutAppScreen]. */
@Composable
internal fun AboutAppDialogContent(colorScheme: ColorScheme, onDismiss: () -> Unit, appName: String, versionInfo: String, context: Context,
    onShowPrivacyPolicy: () -> Unit, onShowTermsOfService: () -> Unit) {
    AboutAppScreenContent(colorScheme, onDismiss, appName, versionInfo, context, showFlag(onShowPrivacyPolicy), showFlag(onShowTermsOfService))()
}

/** A flag whose raising calls [onShow]; the real visibility state stays with the caller. */
private fun showFlag(onShow: () -> Unit): MutableState<Boolean> = object : MutableState<Boolean> {
    override var value: Boolean
        get() = false
        set(v) { if (v) onShow() }
    override fun component1() = value
    override fun component2(): (Boolean) -> Unit = { value = it }
}

/** The privacy policy as a full-screen right-to-left dialog. */
@Composable
fun PrivacyPolicyScreen(onDismiss: () -> Unit) {
    val colorScheme = MaterialTheme.colorScheme
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(Modifier.fillMaxSize(), color = colorScheme.background) { PrivacyPolicyContent(colorScheme, onDismiss) }
        }
    }
}
