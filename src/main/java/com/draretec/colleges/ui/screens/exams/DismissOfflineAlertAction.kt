/*
 * A no-argument callback that asks the view model to dismiss the offline alert and finish.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.ui.viewmodels.ExamTakingViewModel

class DismissOfflineAlertAction(private val viewModel:ExamTakingViewModel):()->Unit {
    override fun invoke(){
        viewModel.dismissOfflineAlertAndFinish()
    }
}
