package com.draretec.colleges.ui.screens.exams

/**
 * Empty callback; calling it has no effect.
 */
internal object NoOpAction2 : () -> Unit {

    override fun invoke() {
    }
}
