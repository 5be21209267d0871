/*
 * Flips the shared show-completed flag, which the schedule loaders read when reloading from cache.
 */
package com.draretec.colleges.ui.screens.schedule

import androidx.compose.runtime.MutableState

internal class ToggleShowCompletedItemsAction(
    private val showCompletedItems: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCompletedItems.value = !showCompletedItems.value
    }

}
