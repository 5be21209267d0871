package com.draretec.colleges

import android.app.Application
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.work.Configuration
import com.draretec.colleges.data.manager.ActiveSessionReminderWorker
import com.draretec.colleges.data.manager.AttendanceDatabaseManager
import com.draretec.colleges.data.manager.AttendanceUploadManager
import com.draretec.colleges.data.manager.ExamAttendanceSyncWorker
import com.draretec.colleges.data.manager.FiltersPreloadManager
import com.draretec.colleges.data.manager.LocalSessionsBackupWorker
import com.draretec.colleges.data.manager.SchedulePreloadManager
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.barcode.internal.BarcodeRegistrar
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@HiltAndroidApp(Application::class)
class CollegesApplication : Hilt_CollegesApplication(), Configuration.Provider, CameraXConfig.Provider {

    /** WorkManager starts on demand with this configuration (the workers are scheduled below). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /** CameraX's configuration, which camera-camera2's manifest gives where library manifests are merged. */
    override fun getCameraXConfig(): CameraXConfig = Camera2Config.defaultConfig()

    @Inject
    lateinit var attendanceDatabaseManager: AttendanceDatabaseManager

    @Inject
    lateinit var filtersPreloadManager: FiltersPreloadManager

    @Inject
    lateinit var schedulePreloadManager: SchedulePreloadManager

    @Inject
    lateinit var attendanceUploadManager: AttendanceUploadManager

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, and IO keeps the session
     * query off the main thread. Nothing cancels this scope.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        // Hilt injects the @Inject fields during super.onCreate(), so it must run before any
        // manager below is used.
        super.onCreate()
        // ML Kit's start-up provider and components are declared in its manifests, which this build does not merge.
        MlKitContext.initializeIfNeeded(this, listOf(CommonComponentRegistrar(), VisionCommonRegistrar(), BarcodeRegistrar()))
        LocalSessionsBackupWorker.schedule(this)

        // Schedule exam data offline sync
        ExamAttendanceSyncWorker.schedule(this)

        // Initialize attendance system
        // 1. Check for pending uploads
        attendanceUploadManager.checkOnAppLaunch()

        // 2. Trigger immediate exam sync to get latest data
        ExamAttendanceSyncWorker.triggerImmediate(this)

        // Remind about active sessions in the background
        applicationScope.launch {
            try {
                // The reminder is shown and scheduled only when an active session exists.
                if (attendanceDatabaseManager.hasAnyActiveSession()) {
                    // 1. إرسال إشعار واحد في الحال
                    ActiveSessionReminderWorker.showImmediateNotificationIfActive(this@CollegesApplication)

                    // 2. برمجة العمل المتكرر
                    ActiveSessionReminderWorker.schedule(this@CollegesApplication)
                }
            } catch (e: Exception) {
                // A failed check is only logged, so app startup still continues.
                println("⚠️ خطأ أثناء التحقق من الجلسات النشطة: ${e.message}")
            }
        }
    }
}
