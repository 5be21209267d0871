/*
 * Maps a chip index to a course id for the view model: index 0 sends null, and index n sends the
 * id of availableCourses[n - 1], using the list captured at construction.
 */
package com.draretec.colleges.ui.screens.library

import com.draretec.colleges.data.models.LibraryCourse
import com.draretec.colleges.ui.viewmodels.LibraryViewModel

internal class CourseSelectHandler(
    private val viewModel: LibraryViewModel,
    private val availableCourses: List<LibraryCourse>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        if (index == 0) {
            viewModel.selectCourse(null)
        } else {
            // An index past the end makes getOrNull return null, so selectCourse then gets null,
            // just as for index 0.
            val course = availableCourses.getOrNull(index - 1)
            viewModel.selectCourse(course?.id)
        }
    }
}
