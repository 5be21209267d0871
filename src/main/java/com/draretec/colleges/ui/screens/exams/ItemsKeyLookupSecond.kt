/*
 * Uses the same index-to-key mapping as ItemsKeyLookup; an index outside items throws.
 */
package com.draretec.colleges.ui.screens.exams

import com.draretec.colleges.data.models.Exam
import kotlin.jvm.internal.Lambda

class ItemsKeyLookupSecond(
    private val key: (Exam) -> Any?,
    private val items: List<Exam>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
