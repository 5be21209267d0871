/*
 * Adapts a dismiss callback to a plain function, forwarding each call unchanged.
 */
package com.draretec.colleges.ui.screens.profile

internal class DismissBarcodeSheet(private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() = onDismiss()
}
