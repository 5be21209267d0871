/*
 * Click action that starts either a latecomers' session or a regular attendance session, logging
 * each step to standard output.
 */
package com.draretec.colleges.ui.screens.attendance

import androidx.compose.runtime.State
import com.draretec.colleges.ui.viewmodels.AttendanceState
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel

internal class StartSessionClick(
    private val viewModel: AttendanceViewModel,
    private val attendanceState: State<AttendanceState>
) : () -> Unit {
    override fun invoke() {
        println("🟠 تم الضغط على زر بدء الجلسة")
        println("🟠 attendanceState.hasEndedSession: ${attendanceState.value.hasEndedSession}")
        // The flag is read at click time: once a session has ended, clicks start the latecomers'
        // session rather than a regular one.
        if (attendanceState.value.hasEndedSession) {
            println("🟠 استدعاء viewModel.startLatecomersSession()")
            viewModel.startLatecomersSession()
        } else {
            println("🟠 استدعاء viewModel.startAttendanceSession()")
            viewModel.startAttendanceSession()
        }
    }
}
