/*
 * Moves from the second warning to the third. The second warning is hidden before the third is
 * shown.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState

internal class ShowWarning3Action(
    private val showWarning2: MutableState<Boolean>,
    private val showWarning3: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showWarning2.value = false
        showWarning3.value = true
    }
}
