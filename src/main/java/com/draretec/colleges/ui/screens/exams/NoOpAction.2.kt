package com.draretec.colleges.ui.screens.exams

/**
 * A single shared instance, so it always compares equal to itself as a callback.
 */
object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
