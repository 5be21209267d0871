/*
 * Uploads exam attendance records that were saved offline, as a WorkManager job. doWork gets the
 * exam repository through a Hilt entry point because the constructor receives only the context and
 * parameters. It then reads every stored record, strips the offline marker from its method label
 * and sends it again. Each record the server accepts is deleted on its own, so a retry resends
 * only what is left. schedule registers a unique periodic run every 15 minutes, and
 * triggerImmediate enqueues a single run; both wait for a network connection.
 */
package com.draretec.colleges.data.manager

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.draretec.colleges.di.DatabaseEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExamAttendanceSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val entryPoint = EntryPointAccessors.fromApplication(
                applicationContext,
                DatabaseEntryPoint::class.java
            )
            val examRepository = entryPoint.examRepository()

            val offlineExams = examRepository.getOfflineExamAttendances()
            // With nothing stored, the run succeeds right away and makes no network call.
            if (offlineExams.isEmpty()) return@withContext Result.success()

            var failures = 0
            for (record in offlineExams) {
                val rawMethod = record.request.method
                // Both markers are removed and the result trimmed, so for example "QR (offline)"
                // is sent as "QR".
                val cleanMethod = rawMethod
                    .replace("(أوفلاين)", "")
                    .replace("(offline)", "")
                    .trim()

                // محاولة مزامنة التسجيل
                val apiResult = examRepository.recordExamAttendance(
                    record.request.examId,
                    record.request.barcode,
                    cleanMethod
                )

                if (apiResult.isSuccess) {
                    // The record is deleted only after the server accepts it, so a failed record
                    // stays stored for the next attempt.
                    examRepository.removeOfflineExamAttendance(record.id)
                } else {
                    failures++
                }
            }

            // A single failed record makes WorkManager retry the whole run, which then sees only
            // the remaining records.
            if (failures > 0) Result.retry() else Result.success()
        } catch (e: Exception) {
            println("❌ ExamAttendanceSyncWorker Error: ${e.message}")
            // Any exception, including one from the entry-point lookup, leads to a retry, and
            // records deleted before it stay deleted.
            Result.retry()
        }
    }

    companion object {
        private const val WORK_NAME = "exam_attendance_sync"

        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workRequest = PeriodicWorkRequestBuilder<ExamAttendanceSyncWorker>(
                15, TimeUnit.MINUTES
            )
                .setConstraints(constraints)
                .addTag("exam_attendance_sync")
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
            println("✅ ExamAttendanceSyncWorker: Periodic sync scheduled every 15 minutes")
        }

        fun triggerImmediate(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workRequest = OneTimeWorkRequestBuilder<ExamAttendanceSyncWorker>()
                .setConstraints(constraints)
                .build()

            // This is a plain enqueue, so each call adds another one-off run that is separate from
            // the periodic job.
            WorkManager.getInstance(context).enqueue(workRequest)
        }
    }
}
