/*
 * Acts as a no-argument callback that hides the privacy policy by clearing its shared flag.
 */
package com.draretec.colleges.ui.screens.about

import androidx.compose.runtime.MutableState

internal class ClosePrivacyPolicy(
    private val showPrivacyPolicy: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPrivacyPolicy.value = false
    }
}
