/*
 * Holds one profile so that a lazy list item can render its academic info section. Invoke is a
 * member extension on LazyItemScope, so it needs both this object and an item scope in context.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileAcademicInfoItem(
    private val profile: ProfileData
) {
    /**
     * Lazy list item content showing [AcademicInfoSection].
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        AcademicInfoSection(profile = profile)
    }
}
