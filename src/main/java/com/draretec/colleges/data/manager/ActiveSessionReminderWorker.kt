package com.draretec.colleges.data.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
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
import java.util.concurrent.TimeUnit

/**
 * تذكير دوري بوجود جلسة حضور نشطة لم تُنهَ بعد
 */
class ActiveSessionReminderWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            // No active session left: the reminder stops itself.
            if (!showImmediateNotificationIfActive(applicationContext)) cancel(applicationContext)
            Result.success()
        } catch (e: Exception) {
            println("❌ ActiveSessionReminderWorker: ${e.message}")
            Result.retry()
        }
    }

    companion object {
        const val WORK_NAME = "active_session_reminder"
        private const val CHANNEL_ID = "active_session_reminder"
        private const val NOTIFICATION_ID = 4401

        /** جدولة تذكير كل 15 دقيقة (أقل فترة يسمح بها WorkManager) */
        fun schedule(context: Context) {
            val request = PeriodicWorkRequestBuilder<ActiveSessionReminderWorker>(15, TimeUnit.MINUTES)
                .setInitialDelay(15, TimeUnit.MINUTES)
                .addTag(WORK_NAME)
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
            println("✅ ActiveSessionReminderWorker: تم جدولة تذكير الجلسة النشطة")
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
            println("🛑 ActiveSessionReminderWorker: تم إلغاء تذكير الجلسة النشطة")
        }

        /** يعرض الإشعار إذا وُجدت جلسة نشطة؛ يعيد true عندها */
        suspend fun showImmediateNotificationIfActive(context: Context): Boolean {
            val manager = EntryPointAccessors.fromApplication(context, DatabaseEntryPoint::class.java).attendanceDatabaseManager()
            if (!manager.hasAnyActiveSession()) return false
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "تذكير الجلسات النشطة", NotificationManager.IMPORTANCE_DEFAULT)
            )
            val intent = PendingIntent.getActivity(
                context, NOTIFICATION_ID, Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("جلسة حضور نشطة")
                .setContentText("لديك جلسة حضور لم تنتهِ بعد. لا تنسَ إنهاءها.")
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build()
            try {
                notificationManager.notify(NOTIFICATION_ID, notification)
            } catch (e: SecurityException) {
                println("⚠️ لا يوجد إذن لعرض الإشعارات: ${e.message}")
            }
            return true
        }
    }
}
