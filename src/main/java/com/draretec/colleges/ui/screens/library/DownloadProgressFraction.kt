package com.draretec.colleges.ui.screens.library

/**
 * Example: 45.0 percent gives 0.45f. Values below 0 or above 100 are not clamped.
 */
internal class DownloadProgressFraction(
    private val downloadProgress: Double,
) : () -> Float {
    // Progress is given in percent; converts it to a 0..1 fraction.
    override fun invoke(): Float = (downloadProgress / 100).toFloat()
}
