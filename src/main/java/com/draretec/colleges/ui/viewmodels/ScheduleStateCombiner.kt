/*
 * Packs the four values into a ScheduleState in the same order, unchanged.
 */
package com.draretec.colleges.ui.viewmodels

import com.draretec.colleges.data.models.ScheduleItem

fun combineScheduleState(
    schedule: List<ScheduleItem>,
    loading: Boolean,
    error: String?,
    showCompleted: Boolean
): ScheduleState = ScheduleState(
    schedule,
    loading,
    error,
    showCompleted
)
