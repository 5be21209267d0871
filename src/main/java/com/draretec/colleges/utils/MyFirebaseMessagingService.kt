/*
 * Receives Firebase Cloud Messaging pushes, reports data messages back as delivered, and shows
 * each push as a high-priority system notification that opens MainActivity with navigation extras.
 * onMessageReceived reads the fields from the data payload and falls back to the notification
 * payload, then passes them to showNotification. showNotification builds the tap intent, makes
 * sure the channel exists and posts the notification. Token changes are saved in private
 * preferences and sent to AuthRepository. Both the delivery report and the token upload run in
 * GlobalScope, so they continue after the callback returns.
 */
package com.draretec.colleges.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.edit

import com.draretec.colleges.MainActivity
import com.draretec.colleges.R
import com.draretec.colleges.data.repository.AuthRepository
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@AndroidEntryPoint(FirebaseMessagingService::class)
class MyFirebaseMessagingService : Hilt_MyFirebaseMessagingService() {

    @Inject
    lateinit var authRepository: AuthRepository

    private fun showNotification(title: String, body: String, notificationId: String?, actionType: String?, actionValue: String?) {
        // The extras carry the id, the destination and the filter. CLEAR_TOP clears any activities
        // above an existing MainActivity instead of stacking another copy on top.
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("notification_id", notificationId)
            putExtra("navigate_to", actionType)
            putExtra("filter", actionValue)
        }

        // The id's hash keeps each notification's PendingIntent separate. With
        // FLAG_UPDATE_CURRENT, intents sharing a request code get the latest extras, so a null id
        // uses the clock's millis instead. Recent Android versions reject a PendingIntent without
        // a mutability flag.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId?.hashCode() ?: System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O onward. Creating a channel whose id already exists
        // does not add a second one, so this runs before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "إشعارات عامة", NotificationManager.IMPORTANCE_HIGH)
            channel.description = "تستخدم لإشعارات النظام والتنبيهات العامة"
            notificationManager.createNotificationChannel(channel)
        }

        // A numeric id such as "42" becomes notification id 42, so a repeated push with that id
        // replaces the earlier one. A missing or non-numeric id uses the current millis cut to
        // Int, which gives a new notification each time.
        val notificationUniqueId = notificationId?.let { it.toIntOrNull() } ?: System.currentTimeMillis().toInt()
        notificationManager.notify(notificationUniqueId, notificationBuilder.build())
    }

    /**
     * A push with data takes the first branch even if it also carries a notification payload. A
     * push with neither shows nothing.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {
            val title = remoteMessage.data["title"] ?: remoteMessage.notification?.title ?: "تنبيه من كلية الواحة"
            val body = remoteMessage.data["message"] ?: remoteMessage.notification?.body ?: ""
            val notificationId = remoteMessage.data["notification_id"]
            // These defaults mean a push without action fields still opens MainActivity with "app"
            // and an empty filter.
            val actionType = remoteMessage.data["action_type"] ?: "app"
            val actionValue = remoteMessage.data["action_value"] ?: ""

            // تحديث الحالة إلى "delivered" عند الاستلام
            if (notificationId != null) {
                // The report is sent only when a notification_id exists. It runs alongside
                // showNotification, so the notification appears without waiting for the token or
                // the network call.
                GlobalScope.launch {
                    try {
                        // الحصول على التوكن الحالي
                        val token = FirebaseMessaging.getInstance().token.await()
                        val response = authRepository.updateNotificationStatus(
                            notificationId = notificationId,
                            status = "delivered",
                            fcmToken = token
                        )
                        // Failures, whether returned or thrown, are only logged, and nothing
                        // retries them.
                        if (response.isFailure) {
                            Log.e("MyFirebaseMsgService", "❌ فشل تحديث حالة الوصول للإشعار $notificationId: ${response.exceptionOrNull()?.message}")
                        }
                    } catch (e: Exception) {
                        Log.e("MyFirebaseMsgService", "❌ خطأ أثناء تتبع الإشعار: ${e.message}")
                    }
                }
            }

            showNotification(title, body, notificationId, actionType, actionValue)

        } else {
            // A notification-only push has no id, so its request code and notification id both
            // come from the clock.
            remoteMessage.notification?.let {
                showNotification(
                    it.title ?: "إشعار جديد",
                    it.body ?: "",
                    null, "app", ""
                )
            }
        }
    }

    override fun onNewToken(token: String) {
        // The token is stored locally before the upload, so it is kept even if updateFcmToken
        // fails.
        getSharedPreferences("fcm_prefs", MODE_PRIVATE).edit { putString("fcm_token", token) }

        // The result of the upload is not checked here.
        GlobalScope.launch {
            authRepository.updateFcmToken(token)
        }
    }
}
