/*
 * No-argument handler that makes the view model run fetchExams on each invoke.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.ui.viewmodels.ExamsViewModel

internal class RefreshExamsAction(
    private val viewModel: ExamsViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.fetchExams()
    }
}
