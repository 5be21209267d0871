/*
 * A shared callback that does nothing, usable wherever a callback is required.
 */
package com.draretec.colleges.ui.screens.exams

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
