/*
 * Builds a 1×1 pixel view whose keepScreenOn flag holds the display awake while it is shown.
 */
package com.draretec.colleges.ui.screens.exams

import android.content.Context
import android.view.View

internal object ExamTakingKeepAwakeView : (Context) -> View {
    override fun invoke(ctx: Context): View = View(ctx).apply {
        keepScreenOn = true
        layoutParams = android.view.ViewGroup.LayoutParams(1, 1)
    }
}
