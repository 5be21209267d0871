package com.draretec.colleges.ui.screens.profile

/**
 * Returns the value fixed at construction, narrowed to Float; 0.75 becomes 0.75f.
 */
class CompletionPercentageProvider(private val completionPercentage: Double) : Function0<Float> {
    override fun invoke(): Float {
        return this.completionPercentage.toFloat()
    }
}
