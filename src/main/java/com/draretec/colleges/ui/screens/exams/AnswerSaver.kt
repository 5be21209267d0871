/*
 * A callback bound to one question: each answer string it gets is saved in the view model under
 * that question's id.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.data.models.Question
import com.draretec.colleges.ui.viewmodels.ExamTakingViewModel

class AnswerSaver(
    private val viewModel: ExamTakingViewModel,
    private val currentQuestion: Question,
):(String)->Unit{
    override fun invoke(answer:String){
        viewModel.saveAnswer(currentQuestion.id, answer)
    }
}
