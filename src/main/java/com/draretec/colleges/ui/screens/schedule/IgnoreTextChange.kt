/*
 * A text-change callback that discards every value it receives.
 */
package com.draretec.colleges.ui.screens.schedule

internal object IgnoreTextChange : (String) -> Unit {
            override fun invoke(it: String) {}
        }
