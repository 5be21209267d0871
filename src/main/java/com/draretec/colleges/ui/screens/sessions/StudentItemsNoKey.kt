/*
 * A function that returns null for every argument it receives.
 */
package com.draretec.colleges.ui.screens.sessions

object StudentItemsNoKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
