/*
 * Runs as a WorkManager periodic job. schedule enqueues it under one unique name. Each run of
 * doWork asks the database, through the Hilt entry point, whether any session is active. If one
 * is, it posts the reminder; if not, it cancels its own job and clears the notification.
 * showImmediateNotificationIfActive posts the same notification at once on a background coroutine
 * and leaves the schedule alone. The channel and notification id are fixed, so each post replaces
 * the one already shown.
 */
package com.draretec.colleges.data.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.draretec.colleges.MainActivity
import com.draretec.colleges.R
import com.draretec.colleges.di.DatabaseEntryPoint
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Reminds the teacher, every 15 minutes, that an attendance session is still open; it stops
 * itself once no session is active.
 */
class ActiveSessionReminderWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * With no active session, the worker cancels its own unique work so no later period runs. It
     * still returns success, because nothing failed.
     */
    override suspend fun doWork(): Result {
        if (!activeSessionExists(applicationContext)) {
            cancel(applicationContext)
            return Result.success()
        }
        showNotification(applicationContext)
        return Result.success()
    }

    companion object {
        /**
         * schedule and cancel both use this name. If the two differed, cancel would leave the
         * periodic job running.
         */
        private const val WORK_NAME = "active_session_reminder"
        private const val CHANNEL_ID = "active_session_reminder"
        /**
         * Every post uses the same id, so a new reminder replaces the visible one and cancel can
         * remove it.
         */
        const val NOTIFICATION_ID = 4301

        private suspend fun activeSessionExists(context: Context): Boolean =
            EntryPointAccessors.fromApplication(context, DatabaseEntryPoint::class.java)
                .attendanceDatabaseManager().hasAnyActiveSession()

        fun schedule(context: Context) {
            // Fifteen minutes is WorkManager's minimum periodic interval. The initial delay makes
            // the first run come one period after scheduling instead of at once.
            val request = PeriodicWorkRequestBuilder<ActiveSessionReminderWorker>(15, TimeUnit.MINUTES)
                .setInitialDelay(15, TimeUnit.MINUTES)
                .build()
            // KEEP leaves an already queued job untouched, so calling schedule again does not
            // restart the 15-minute count.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }

        /**
         * Stops future runs and also removes a reminder that is already on screen.
         */
        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        }

        fun showImmediateNotificationIfActive(context: Context) {
            // The caller returns at once, and the database check runs later on the IO dispatcher.
            CoroutineScope(Dispatchers.IO).launch {
                if (activeSessionExists(context)) showNotification(context)
            }
        }

        private fun showNotification(context: Context) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from Android O. Creating a channel again with the same id does
            // not add a second one, so this can run on every post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "تذكير الجلسات النشطة", NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
            // With request code 0 and FLAG_UPDATE_CURRENT, every post reuses the same
            // PendingIntent. FLAG_IMMUTABLE is required on Android 12 and later.
            val intent = PendingIntent.getActivity(
                context, 0, Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("جلسة حضور نشطة")
                .setContentText("لديك جلسة حضور لم تُنهَ بعد")
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build()
            manager.notify(NOTIFICATION_ID, notification)
        }
    }
}
