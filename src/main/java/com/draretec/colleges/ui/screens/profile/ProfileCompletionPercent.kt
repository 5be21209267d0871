/*
 * Wraps a Double percentage in a lambda that returns it as a Float.
 */
package com.draretec.colleges.ui.screens.profile

fun profileCompletionPercent(completionPercentage: Double): () -> Float = {
    completionPercentage.toFloat()
}
