/*
 * Zero-argument function object that asks the given view model to fetch team grades.
 */
package com.draretec.colleges.ui.screens.projects

import com.draretec.colleges.ui.viewmodels.StudentTeamGradesViewModel

class FetchTeamGradesAction(private val viewModel: StudentTeamGradesViewModel) : Function0<Unit> {
    override fun invoke() {
        this.viewModel.fetchTeamGrades()
    }
}
