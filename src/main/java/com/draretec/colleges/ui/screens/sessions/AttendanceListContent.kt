/*
 * A function object that fills a LazyListScope with one StudentAttendanceCard per filtered
 * attendance entry. Each card gets that entry, the session's id and the shared view model.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import com.draretec.colleges.data.models.Session
import com.draretec.colleges.data.models.SessionAttendance
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

/** Filtrelenmiş öğrencileri listeler; her biri için bir `StudentAttendanceCard` gösterir. */
internal class AttendanceListContent(
    private val filteredStudents: MutableState<List<SessionAttendance>>,
    private val session: Session,
    private val viewModel: SessionsViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The state is read once, so every item in this pass comes from the same list.
        val list = filteredStudents.value
        lazyColumn.items(list) { attendance ->
            StudentAttendanceCard(attendance, session.id, viewModel)
        }
    }
}
