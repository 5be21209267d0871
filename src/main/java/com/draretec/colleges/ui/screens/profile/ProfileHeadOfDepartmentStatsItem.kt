/*
 * Holds one profile so that a lazy list item can render the head-of-department statistics section.
 * Invoke is a member extension on LazyItemScope and needs both receivers in context.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileHeadOfDepartmentStatsItem(
    private val profile: ProfileData
) {
    /**
     * Lazy list item content showing [HeadOfDepartmentStatsSection].
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        HeadOfDepartmentStatsSection(profile = profile)
    }
}
