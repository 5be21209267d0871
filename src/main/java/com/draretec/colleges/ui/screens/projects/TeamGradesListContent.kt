package com.draretec.colleges.ui.screens.projects

import androidx.compose.foundation.lazy.LazyListScope

import com.draretec.colleges.data.models.Team

class TeamGradesListContent(private val teams: List<Team>) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        val items = this.teams
        val size = items.size
        val itemCount = size
        // With a null key, items are identified by position, and every item gets a null content
        // type.
        p1.items(
            count = itemCount,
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
