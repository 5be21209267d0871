/*
 * Immutable snapshot of attendance statistics with loading, exporting, error and export URL
 * fields; each nullable field defaults to null, meaning absent.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.AttendanceStatistics

data class StatisticsState(
    val statistics: AttendanceStatistics? = null,
    val isLoading: Boolean = false,
    val isExporting: Boolean = false,
    val errorMessage: String? = null,
    val exportUrl: String? = null
)
