/*
 * Fills a lazy grid with one student card per present student. Items get no keys or spans and
 * share one content type, so cells are identified by position.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.foundation.lazy.grid.LazyGridScope
import com.draretec.colleges.data.models.ScheduleItem
import com.draretec.colleges.data.models.StudentAttendance

internal class LazyGridContentBuilder(
	private val presentStudents: List<StudentAttendance>,
	private val scheduleItem: ScheduleItem
) : (LazyGridScope) -> Unit {
	override fun invoke(lazyGridScope: LazyGridScope) {
		lazyGridScope.items(
			count = presentStudents.size,
			key = null,
			span = null,
			contentType = { null },
			itemContent = { index ->
				val student = presentStudents[index]
				StudentDisplayCard(student, scheduleItem.sectionName)
			}
		)
	}
}
