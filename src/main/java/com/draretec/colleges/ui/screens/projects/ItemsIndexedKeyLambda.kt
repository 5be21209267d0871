/*
 * Adapts an (index, Team) key function into an index-only one by looking up items[p1]; an index
 * outside the list throws.
 */
package com.draretec.colleges.ui.screens.projects

import com.draretec.colleges.data.models.Team

class ItemsIndexedKeyLambda(private val key: (Int, Team) -> Any, private val items: List<Team>) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return this.key(p1, this.items[p1])
    }
}
