/*
 * Function object that ignores its argument and always returns null.
 */
package com.draretec.colleges.ui.screens.schedule

internal object ScheduleItemsNoKey : (Any) -> Any? {
        override fun invoke(value: Any) = null
    }
