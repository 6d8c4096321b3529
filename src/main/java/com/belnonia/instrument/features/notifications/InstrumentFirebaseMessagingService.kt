/*
 * Receives Firebase Cloud Messaging pushes, posts each one as a system notification that opens the
 * app's launch activity, and saves refreshed tokens to shared preferences. onMessageReceived picks
 * a title and body from the data map first, then the notification block, then defaults. It parses
 * the data map into PushNotificationData and hands all three to showNotification. showNotification
 * ensures the channel exists, adds type-specific ids to the launch intent as extras, and posts
 * under one fixed id. If the main path throws, the error goes to Crashlytics and a second attempt
 * is built only from the notification block.
 */
package com.belnonia.instrument.features.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.belnonia.instrument.core.analytics.CrashlyticsHelper

private const val TAG = "InstrumentFCMService"
/**
 * Taken from NotificationHelper, so this service and that helper use the same channel id.
 */
private const val CHANNEL_ID = NotificationHelper.CHANNEL_ID
private const val CHANNEL_NAME = "Push Notifications"
/**
 * Every notification is posted under this single id, so a new push replaces the one still shown
 * instead of appearing beside it.
 */
private const val NOTIFICATION_ID = 1

/**
 * Firebase Cloud Messaging service for handling push notifications.
 */
class InstrumentFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Because each text falls back to a fixed default or an empty string, showNotification always
     * receives non-null title and body.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        
        Log.d(TAG, "=== 🔔 NOTIFICATION RECEIVED ===")
        Log.d(TAG, "From: ${remoteMessage.from}")
        Log.d(TAG, "Message ID: ${remoteMessage.messageId}")
        Log.d(TAG, "Sent Time: ${remoteMessage.sentTime}")
        Log.d(TAG, "Data payload: ${remoteMessage.data}")
        Log.d(TAG, "Notification payload: ${remoteMessage.notification?.let { "title='${it.title}', body='${it.body}', imageUrl='${it.imageUrl}'" } ?: "null"}")
        
        // These flags are only logged; which source supplies the title and body does not depend on
        // them.
        val hasNotificationField = remoteMessage.notification != null
        val hasDataField = remoteMessage.data.isNotEmpty()
        Log.d(TAG, "Has notification field: $hasNotificationField")
        Log.d(TAG, "Has data field: $hasDataField")
        
        // Example: data {"title":"A"} with a notification title "B" gives "A"; with no data title
        // it gives "B"; a body absent from both becomes "".
        try {
            // Get title and body from data payload (preferred) or notification payload
            val title = remoteMessage.data["title"] 
                ?: remoteMessage.notification?.title 
                ?: "Nova Notificação"
            val body = remoteMessage.data["body"] 
                ?: remoteMessage.notification?.body 
                ?: ""
            
            Log.d(TAG, "📝 Title: '$title'")
            Log.d(TAG, "📝 Body: '$body'")

            // Parse data payload
            val notificationData = PushNotificationData.fromFirebaseData(remoteMessage.data)
            // The parsed type and ids are what showNotification turns into intent extras for
            // navigation.
            Log.d(TAG, "✅ Notification parsed: type=${notificationData.type}, valid=${notificationData.isValid()}")
            
            // Show notification
            Log.d(TAG, "🔔 Showing notification locally...")
            // showNotification catches failures inside its own try block and reports them there,
            // so those do not reach the catch below.
            showNotification(title, body, notificationData)
            
            Log.d(TAG, "=== ✅ NOTIFICATION PROCESSED SUCCESSFULLY ===")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error processing notification", e)
            Log.e(TAG, "Stack trace: ${e.stackTraceToString()}")
            // The type is read from the raw data map, because the parsed object may not exist when
            // parsing is what threw.
            CrashlyticsHelper.recordNotificationException(
                e,
                notificationType = remoteMessage.data["type"] ?: "unknown",
                action = "process_notification"
            )
            
            // Try to show basic notification as fallback
            try {
                // The fallback ignores the data payload: it uses GENERIC with no ids, so no
                // extras. A data-only message therefore shows the default title and an empty body.
                Log.d(TAG, "⚠️ Attempting fallback notification...")
                val fallbackTitle = remoteMessage.notification?.title ?: "Nova Notificação"
                val fallbackBody = remoteMessage.notification?.body ?: ""
                showNotification(
                    title = fallbackTitle,
                    body = fallbackBody,
                    notificationData = PushNotificationData(
                        type = NotificationType.GENERIC,
                        title = remoteMessage.notification?.title,
                        body = remoteMessage.notification?.body
                    )
                )
                Log.d(TAG, "✅ Fallback notification displayed")
            } catch (fallbackError: Exception) {
                // Logged and swallowed, so an Exception here does not propagate out of the
                // service.
                Log.e(TAG, "❌ Fallback notification also failed", fallbackError)
            }
        }
    }

    /**
     * Stores the token under "fcm_token" in the private "instrument_prefs" file; apply() writes
     * asynchronously, so this callback does not wait on disk.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "New FCM token generated")
        
        // Save new token to preferences
        try {
            getSharedPreferences("instrument_prefs", MODE_PRIVATE)
                .edit()
                .putString("fcm_token", token)
                .apply()
            Log.d(TAG, "FCM token saved to SharedPreferences")
        } catch (e: Exception) {
            // The failure is only logged and reported; nothing here retries the save.
            Log.e(TAG, "Error saving new FCM token", e)
            CrashlyticsHelper.recordNotificationException(
                e,
                action = "save_new_fcm_token"
            )
        }
    }

    private fun createNotificationChannel(notificationManager: NotificationManager) {
        // Channels exist only from API 26; on older versions the notification is shown without
        // one, and the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "📢 Creating notification channel (Android O+)...")
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Notificações de novos lançamentos e atualizações"
                enableLights(true)
                enableVibration(true)
            }
            // This runs before every notification; creating a channel whose id already exists does
            // not change the importance it already has.
            notificationManager.createNotificationChannel(channel)
            Log.d(TAG, "✓ Notification channel created: $CHANNEL_ID")
        } else {
            Log.d(TAG, "ℹ️ Android < O, notification channel not needed")
        }
    }

    private fun showNotification(
        title: String,
        body: String,
        notificationData: PushNotificationData
    ) {
        Log.d(TAG, "📱 showNotification() START")
        Log.d(TAG, "   Title: '$title'")
        Log.d(TAG, "   Body: '$body'")
        Log.d(TAG, "   Type: ${notificationData.type}")
        
        try {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            Log.d(TAG, "✓ NotificationManager obtained")
            
            createNotificationChannel(notificationManager)

            // Create intent to open app when notification is tapped
            val intent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP
                // removes activities above the launch activity if it is already in the task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                Log.d(TAG, "📦 Adding extras to intent: type=${notificationData.type}")
                
                // Add any additional data from the notification for navigation
                when (notificationData.type) {
                    // KIT and LOOP always set the "type" extra, but add the id extra only when the
                    // parsed id is non-null, so a KIT push without an id arrives with the type
                    // alone.
                    NotificationType.KIT -> {
                        notificationData.kitId?.let { 
                            putExtra("kitId", it)
                            Log.d(TAG, "   ✓ Added kitId: $it")
                        }
                        putExtra("type", "KIT")
                    }
                    NotificationType.LOOP -> {
                        notificationData.loopId?.let { 
                            putExtra("loopId", it)
                            Log.d(TAG, "   ✓ Added loopId: $it")
                        }
                        putExtra("type", "LOOP")
                    }
                    // No extras are added, so the app opens exactly as it would from the launcher.
                    NotificationType.GENERIC -> {
                        // Generic notifications don't require special navigation
                        Log.d(TAG, "   ℹ️ GENERIC notification: no extras added, normal app opening")
                    }
                }
            }

            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // then nothing is posted and nothing is reported to Crashlytics.
            if (intent == null) {
                Log.e(TAG, "❌ Failed to create launch intent for package: $packageName")
                return
            }

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent whose extras are replaced by the latest push; a mutability flag is
            // required on Android 12 and later.
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            Log.d(TAG, "✓ PendingIntent created")

            // Build notification
            val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build()

            // Auto-cancel dismisses the notification on tap; on Android O and later the channel's
            // default importance, not PRIORITY_HIGH, decides how it interrupts.
            Log.d(TAG, "✓ Notification built")
            // On Android 13 and later, without the notification permission granted, this call
            // shows nothing and does not throw.
            notificationManager.notify(NOTIFICATION_ID, notification)
            Log.d(TAG, "✅ Notification displayed successfully!")
            Log.d(TAG, "   ID: $NOTIFICATION_ID")
            Log.d(TAG, "   Type: ${notificationData.type}")
            Log.d(TAG, "📱 showNotification() END")
        } catch (e: Exception) {
            // The error is reported with the parsed type and not rethrown, so the fallback in
            // onMessageReceived does not run for it.
            Log.e(TAG, "❌ Error showing notification", e)
            Log.e(TAG, "Stack trace: ${e.stackTraceToString()}")
            CrashlyticsHelper.recordNotificationException(
                e,
                notificationType = notificationData.type.toString(),
                action = "show_notification"
            )
        }
    }
}
