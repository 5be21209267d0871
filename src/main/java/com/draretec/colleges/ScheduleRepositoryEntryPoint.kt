/*
 * Declares one accessor through which callers obtain a ScheduleRepository instance.
 */
package com.draretec.colleges

import com.draretec.colleges.data.repository.ScheduleRepository

interface ScheduleRepositoryEntryPoint {
    fun scheduleRepository(): ScheduleRepository
}
