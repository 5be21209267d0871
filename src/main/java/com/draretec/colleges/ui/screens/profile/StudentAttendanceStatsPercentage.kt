/*
 * Returns the stored attendance percentage, converted from Double to Float on each call.
 */
package com.draretec.colleges.ui.screens.profile

internal class StudentAttendanceStatsPercentage(
    private val attendancePercentage: Double
) : Function0<Float> {
    override fun invoke(): Float {
        return attendancePercentage.toFloat()
    }
}
