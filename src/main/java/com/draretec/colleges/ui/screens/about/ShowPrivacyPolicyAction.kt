/*
 * Callable as a plain () -> Unit; each call only sets the shared flag to true.
 */
package com.draretec.colleges.ui.screens.about

import androidx.compose.runtime.MutableState

internal class ShowPrivacyPolicyAction(
    private val showPrivacyPolicy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPrivacyPolicy.value = true
    }
}
