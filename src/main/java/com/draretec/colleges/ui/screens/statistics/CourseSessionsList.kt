/*
 * Fills a lazy list with one SessionRow item per session, in the order of the list it is given.
 */
package com.draretec.colleges.ui.screens.statistics

import androidx.compose.foundation.lazy.LazyListScope

import com.draretec.colleges.data.models.SessionDetail

internal class CourseSessionsList(
    private val sortedSessions: List<SessionDetail>
) : Function1<LazyListScope, Unit> {
    /**
     * The null key makes each item keyed by its index.
     */
    override fun invoke(lazyColumn: LazyListScope) = lazyColumn.items(sortedSessions.size, null, { null }) {
        SessionRow(sortedSessions[it])
    }
}
