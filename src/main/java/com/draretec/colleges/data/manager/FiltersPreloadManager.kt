/*
 * Warms the schedule repository in the background by requesting filter options and then buildings,
 * and throws the results away.
 */
package com.draretec.colleges.data.manager

import com.draretec.colleges.data.repository.ScheduleRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class FiltersPreloadManager @Inject constructor(
    private val scheduleRepository: ScheduleRepository
) {
    /**
     * SupervisorJob stops one failed launch from cancelling the scope, so later preload calls
     * still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun preload() {
        scope.launch {
            try {
                // تحميل مسبق لخيارات الفلاتر والمباني
                scheduleRepository.getFilterOptions()
                scheduleRepository.getBuildings()
            } catch (_: Exception) {
                // تجاهل أخطاء التحميل المسبق
            }
        }
    }
}
