/*
 * Defines a callback object whose invocation has no effect.
 */
package com.draretec.colleges.ui.screens.profile

private object NoOpBarcodeAction : () -> Unit {
    override fun invoke() = Unit
}
