/*
 * Turns the view model into a no-argument click handler, where each invocation calls
 * loadAllStudentsForTeacher once.
 */
package com.draretec.colleges.ui.screens.students

import com.draretec.colleges.ui.viewmodels.ProfileViewModel

internal class RefreshStudentsAction(
    private val profileViewModel: ProfileViewModel,
) : () -> Unit {
    override fun invoke() {
        this.profileViewModel.loadAllStudentsForTeacher()
    }
}
