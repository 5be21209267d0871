/*
 * Wraps a fixed completion value as a zero-argument Float provider.
 */
package com.draretec.colleges.ui.screens.profile

internal class CompletionPercentageProvider(
    private val completionPercentage: Double,
) : () -> Float {
    override fun invoke(): Float = completionPercentage.toFloat()
}
