/*
 * Inverts the shared expanded flag on each call, so successive calls alternate the section between
 * expanded and collapsed.
 */
package com.draretec.colleges.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class StudentBarcodeToggleExpanded(
    private val isExpanded: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        isExpanded.value = !isExpanded.value
    }
}
