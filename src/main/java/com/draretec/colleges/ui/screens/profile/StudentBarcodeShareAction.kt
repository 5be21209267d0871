/*
 * Starts shareIdCard for the given profile in the supplied scope, so the click returns at once
 * while the sharing runs as a coroutine.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StudentBarcodeShareAction(
    private val scope: CoroutineScope,
    private val context: android.content.Context,
    private val profile: ProfileData
) : Function0<Unit> {
    override fun invoke() {
        scope.launch { shareIdCard(context, profile) }
    }
}
