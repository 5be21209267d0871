/*
 * A second string callback that likewise discards every value it receives.
 */
package com.draretec.colleges.ui.screens.statistics

internal object NoOpStringCallbackTo : (String) -> Unit {
    override fun invoke(value: String) {
        // No-op
    }
}
