/*
 * Turns a list index into a key by applying the key function to the session at that index; an
 * out-of-range index throws.
 */
package com.draretec.colleges.ui.screens.sessions

import com.draretec.colleges.data.models.Session

class SessionItemKey(
    private val key: (Session) -> Any,
    private val items: List<Session>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
