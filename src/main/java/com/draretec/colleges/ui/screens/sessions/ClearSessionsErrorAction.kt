/*
 * Wraps the view model's sessions-error clearing as a no-argument callback object.
 */
package com.draretec.colleges.ui.screens.sessions

import com.draretec.colleges.ui.viewmodels.SessionsViewModel

internal class ClearSessionsErrorAction(
    private val viewModel: SessionsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearSessionsError()
    }
}
