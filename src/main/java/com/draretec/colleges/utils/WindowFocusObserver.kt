package com.draretec.colleges.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The activity's window focus, as MainActivity reports it, for screens that watch it. */
object WindowFocusObserver {
    private val focused = MutableStateFlow(true)

    fun updateFocus(hasFocus: Boolean) {
        focused.value = hasFocus
    }

    fun isWindowFocused(): Flow<Boolean> = focused.asStateFlow()
}
