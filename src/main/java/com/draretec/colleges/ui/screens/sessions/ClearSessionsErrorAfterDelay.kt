/*
 * Clears the sessions error after a five-second suspension; cancelling the coroutine during the
 * delay skips the clear.
 */
package com.draretec.colleges.ui.screens.sessions

import com.draretec.colleges.ui.viewmodels.SessionsViewModel

import kotlinx.coroutines.delay

suspend fun clearSessionsErrorAfterDelay(viewModel: SessionsViewModel) {
    delay(5000L)
    viewModel.clearSessionsError()
}
