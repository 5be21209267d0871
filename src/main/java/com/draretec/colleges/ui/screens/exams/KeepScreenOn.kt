/*
 * A shared callback that keeps the screen on while the given view is visible.
 */
package com.draretec.colleges.ui.screens.exams

import android.view.View

object KeepScreenOn : (View) -> Unit {
    override fun invoke(view: View) {
        view.keepScreenOn = true
    }
}
