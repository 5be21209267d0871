/*
 * Holds one profile so that a lazy list item can render the teacher statistics section. Invoke is
 * a member extension on LazyItemScope and needs both receivers.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileTeacherStatsItem(
    private val profile: ProfileData
) {
    /**
     * Lazy list item content showing [TeacherStatsSection].
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        TeacherStatsSection(profile = profile)
    }
}
