/*
 * Runs under WorkManager to push leaves that are still pending to the server. doWork fetches the
 * leaves repository through a Hilt entry point, because the worker is built without constructor
 * injection. It asks the repository to sync pending leaves, then counts what is still pending to
 * choose between success and retry. The companion schedules a unique periodic run and can enqueue
 * one-off runs, and both require a network connection.
 */
package com.draretec.colleges.data.manager

import android.content.Context
import android.util.Log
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

class SyncLeavesWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    private val TAG = "SyncLeavesWorker"

    /**
     * Moves the repository work off the main thread onto the IO dispatcher.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "Starting periodic sync for pending leaves")
            
            val entryPoint = EntryPointAccessors.fromApplication(
                applicationContext,
                DatabaseEntryPoint::class.java
            )
            
            val repository = entryPoint.leavesRepository()
            // The returned count is only logged; success is decided by the pending check below.
            val syncedCount = repository.syncPendingLeaves()
            
            Log.d(TAG, "Sync finished. Synced $syncedCount leaves.")
            
            // Retry later while leaves are still pending.
            val remaining = repository.getPendingLeaves().size
            if (remaining > 0) {
                Log.d(TAG, "Still have pending leaves, request retry")
                // Retry reschedules this run under WorkManager's backoff policy, separately from
                // the periodic interval.
                Result.retry()
            } else {
                Result.success()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error during sync: ${e.message}")
            // Any exception, including one raised while obtaining the entry point, becomes a retry
            // rather than a failure, so this method never reports the work as failed.
            Result.retry()
        }
    }

    companion object {
        private const val WORK_NAME = "sync_leaves_offline"

        /**
         * Schedule periodic sync every 15 minutes when network is available
         */
        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
            val periodicWork = PeriodicWorkRequestBuilder<SyncLeavesWorker>(15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag(WORK_NAME)
                .build()

            // KEEP leaves an already scheduled request in place, so calling this on every start
            // does not reset its timing.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWork
            )
            Log.d(WORK_NAME, "SyncLeavesWorker: Periodic sync scheduled")
        }

        /**
         * Trigger immediate sync
         */
        fun triggerImmediate(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val immediateWork = OneTimeWorkRequestBuilder<SyncLeavesWorker>()
                .setConstraints(constraints)
                .build()

            // This is a plain enqueue with no unique name, so each call adds another independent
            // run.
            WorkManager.getInstance(context).enqueue(immediateWork)
            Log.d(WORK_NAME, "SyncLeavesWorker: Immediate sync triggered")
        }
    }
}
