/*
 * Singleton string callback that discards every value it receives.
 */
package com.draretec.colleges.ui.screens.schedule

internal object IgnoreStringCallback : (String) -> Unit {

    override fun invoke(it: String) {
        // No-op: the value is ignored.
    }
}
