package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.Session

// State classes
data class SessionsState(
    val sessions: List<Session> = emptyList(),
    val filteredSessions: List<Session> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
