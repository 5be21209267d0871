package com.draretec.colleges.ui.screens.exams

/**
 * Empty callback for a slot that needs an action but has none.
 */
internal object NoOpAction : () -> Unit {

    override fun invoke() {
    }
}
