/*
 * Produces a nullable String state that starts at null, with a new instance on each call.
 */
package com.draretec.colleges.ui.screens.dashboard

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SessionIdStateFactory : Function0<MutableState<String?>> {
    override fun invoke(): MutableState<String?> {
        return mutableStateOf<String?>(null)
    }
}
