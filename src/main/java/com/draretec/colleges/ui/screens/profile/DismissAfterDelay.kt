/*
 * Suspends for 2000 milliseconds and then calls onDismiss; if the coroutine is cancelled during
 * the wait, the call is skipped.
 */
package com.draretec.colleges.ui.screens.profile

import kotlinx.coroutines.delay

internal suspend fun dismissAfterDelay(onDismiss: () -> Unit) {

    delay(2000)

    onDismiss()
}
