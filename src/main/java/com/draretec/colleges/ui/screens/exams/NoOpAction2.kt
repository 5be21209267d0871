/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.draretec.colleges.ui.screens.exams

object NoOpAction2 : () -> Unit {
    override fun invoke() {
    }
}
