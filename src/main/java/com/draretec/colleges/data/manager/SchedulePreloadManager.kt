/*
 * preload only logs a warning that schedule preloading is turned off to keep the state of local
 * sessions intact. It calls nothing on the repository and starts no coroutine.
 */
package com.draretec.colleges.data.manager

import com.draretec.colleges.data.repository.ScheduleRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Singleton
class SchedulePreloadManager @Inject constructor(
    private val scheduleRepository: ScheduleRepository
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun preload() {
        println("⚠️ SchedulePreloadManager.preload() معطل للحفاظ على حالة الجلسات المحلية")
    }
}
