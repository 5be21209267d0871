package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.data.models.Exam

/**
 * ExamItemKey — maps an item index to the key of the exam at that position.
 */
class ExamItemKey(
    private val key: (Any) -> Any,
    private val items: List<Exam>
) : (Int) -> Any? {
    /**
     * The index must lie within items; the key lambda receives the Exam itself.
     */
    override fun invoke(index: Int) = key.invoke(items[index])
}
