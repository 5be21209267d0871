/*
 * Callback with no arguments whose only effect is clearing the profile view model's messages.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.ui.viewmodels.ProfileViewModel

internal class ClearMessagesAction(
    private val viewModel: ProfileViewModel
) : () -> kotlin.Unit {
    override fun invoke() {
        viewModel.clearMessages()
    }
}
