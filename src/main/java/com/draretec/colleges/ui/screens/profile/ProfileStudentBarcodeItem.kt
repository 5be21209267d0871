/*
 * Holds one profile so that a lazy list item can render the student barcode section. Invoke is a
 * member extension on LazyItemScope, so both receivers must be in context.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileStudentBarcodeItem(
    private val profile: ProfileData
) {
    /**
     * Lazy list item content showing [StudentBarcodeSection].
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        StudentBarcodeSection(profile = profile)
    }
}
