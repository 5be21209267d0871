/*
 * Draws the student card for one lazy list position by looking up the student at that index in the
 * list given at construction.
 */
package com.draretec.colleges.ui.screens.students

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.draretec.colleges.data.models.Student

class StudentsItemRenderer(
    private val items: List<Student>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val student = this.items.get(index)
        StudentCard(student)
    }
}
