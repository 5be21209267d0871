/*
 * Holds one profile so that a lazy list item can render the student violations section. Only the
 * profile's student_violations field is passed on, not the whole profile.
 */
package com.draretec.colleges.ui.screens.profile

import com.draretec.colleges.data.models.ProfileData

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileStudentViolationsItem(
    private val profile: ProfileData
) {
    /**
     * Lazy list item content showing [StudentViolationsSection].
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        StudentViolationsSection(studentViolations = profile.student_violations)
    }
}
