package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.data.models.Exam

/**
 * ExamItemContentType — maps an item index to the content type of the exam at that position.
 */
class ExamItemContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Exam>
) : (Int) -> Any? {
    /**
     * The index must lie within items; the contentType lambda receives the Exam, not its index.
     */
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
