/*
 * Stores each edit from the password field into timePasswordInput, replacing the previous text
 * as-is with no trimming or filtering.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.MutableState

internal class TimePasswordInputChange(private val timePasswordInput: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        timePasswordInput.value = value
    }
}
