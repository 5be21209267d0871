/*
 * Adds one lazy-list item per team, each rendered by TeamCard with its team and list position.
 */
package com.draretec.colleges.ui.screens.projects

import androidx.compose.foundation.lazy.LazyListScope

import com.draretec.colleges.data.models.Team

class TeamGradesListContent(private val teams: List<Team>) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        val items = this.teams
        scope.items(
            count = items.size,
            key = null,
            contentType = { index ->
                items[index]
                null
            },
            itemContent = { index ->
                val team = items[index]
                TeamCard(team, index)
            }
        )
    }
}
