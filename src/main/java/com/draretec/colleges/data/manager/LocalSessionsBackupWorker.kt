/*
 * Runs a daily WorkManager job that asks the attendance upload manager to back up locally stored
 * sessions to the server. The manager is looked up through a Hilt entry point. doWork turns the
 * returned flag into success or retry, and turns any thrown exception into a retry. schedule
 * registers the job once under a unique name, with a connected-network constraint and a one-hour
 * initial delay.
 */
package com.draretec.colleges.data.manager

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.draretec.colleges.di.DatabaseEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.TimeUnit

/**
 * WorkManager لرفع الجلسات المحلية مرة واحدة كل 24 ساعة
 * كنسخة احتياطية على الـ Server
 */
class LocalSessionsBackupWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            val entryPoint = EntryPointAccessors.fromApplication(
                applicationContext,
                DatabaseEntryPoint::class.java
            )
            val attendanceUploadManager = entryPoint.attendanceUploadManager()

            // رفع الجلسات المحلية إلى الـ Server
            val result = attendanceUploadManager.backupLocalSessionsToServer()

            // The first component is the success flag and the second is a message. The message is
            // logged with the same prefix whether or not the backup succeeded.
            val (success, message) = result
            println("✅ LocalSessionsBackupWorker: $message")

            // A false flag leads to a retry with backoff rather than waiting for the next 24-hour
            // period.
            if (success) Result.success() else Result.retry()
        } catch (e: Exception) {
            println("❌ LocalSessionsBackupWorker: ${e.message}")
            Result.retry()
        }
    }

    companion object {
        private const val WORK_NAME = "local_sessions_backup"

        /**
         * جدولة نسخ احتياطي للجلسات المحلية كل 24 ساعة
         */
        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiresStorageNotLow(false)
                .build()

            val workRequest = PeriodicWorkRequestBuilder<LocalSessionsBackupWorker>(
                24, // نكرر العملية
                TimeUnit.HOURS // كل 24 ساعة
            )
                .setConstraints(constraints)
                .setInitialDelay(1, TimeUnit.HOURS) // أول تشغيل بعد ساعة من الجدولة
                .addTag("local_sessions_backup")
                .build()

            // Because of KEEP, changing the interval, delay or constraints here does not affect a
            // device that already has this work queued, unless that work is cancelled first.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP, // لا تلغي الموجود، دع العمل الحالي يكمل
                workRequest
            )

            println("✅ LocalSessionsBackupWorker: تم جدولة النسخ الاحتياطي اليومي")
        }
    }
}
