package com.draretec.colleges.ui.screens.sessions

import kotlinx.coroutines.delay

/** 5 saniye bekledikten sonra `onClearError()` çağırır. */
internal suspend fun clearErrorAfterDelay(onClearError: () -> Unit) {
    // 5000 ms. If the coroutine is cancelled during the wait, onClearError is never called.
    delay(5000)
    onClearError()
}
