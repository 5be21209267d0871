/*
 * Holds one profile so that a lazy list item can render its admin statistics section. Invoke is a
 * member extension, so it needs both this object and a LazyItemScope in context.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileAdminStatsItem(
    private val profile: ProfileData
) {
    /**
     * Lazy list item content showing [AdminStatsSection].
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        AdminStatsSection(profile = profile)
    }
}
