package com.draretec.colleges.data.repository

import java.util.Date

// Data class to represent session state
data class SessionState(
    val scheduleId: String,
    val isActive: Boolean,
    val startTime: Date?,
    val endTime: Date?,
    val hasEnded: Boolean
)
