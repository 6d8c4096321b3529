/*
 * Wraps Firebase Cloud Messaging topic subscription and token retrieval, creates the Android
 * notification channel, and reads push data from a launch Intent. Each Firebase call returns a
 * Task whose result reaches the caller's callbacks later. An exception thrown while starting a
 * call is logged, recorded with CrashlyticsHelper and passed to the same failure callback. The
 * object holds no state. The only ordering is the platform's: on Android O and later,
 * createNotificationChannel must run before notifications are posted to
 * NotificationHelper.CHANNEL_ID.
 */
package com.belnonia.instrument.features.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.belnonia.instrument.core.analytics.CrashlyticsHelper

/**
 * Being file-private, this TAG does not clash with the TAG of the same name in
 * PushNotificationModels.
 */
private const val TAG = "PushNotificationManager"

object PushNotificationManager {

    /**
     * The default callbacks only log, so a caller that passes nothing gets fire-and-forget
     * behaviour.
     */
    fun subscribeToTopic(
        topic: String,
        onSuccess: () -> Unit = { Log.d(TAG, "Subscribed to topic: $topic") },
        onFailure: (Exception) -> Unit = { e -> Log.e(TAG, "Error subscribing to topic: $topic", e) }
    ) {
        // The catch covers only exceptions thrown while starting the request, such as getInstance
        // failing when Firebase is not initialized. A failed Task reaches onFailure without being
        // recorded in Crashlytics.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnSuccessListener { onSuccess() }
                .addOnFailureListener { e -> onFailure(e) }
        } catch (e: Exception) {
            Log.e(TAG, "Exception while subscribing to topic: $topic", e)
            CrashlyticsHelper.recordNotificationException(e, action = "subscribe_to_topic")
            // Here onFailure runs synchronously, before subscribeToTopic returns, unlike the Task
            // path.
            onFailure(e)
        }
    }

    fun unsubscribeFromTopic(
        topic: String,
        onSuccess: () -> Unit = { Log.d(TAG, "Unsubscribed from topic: $topic") },
        onFailure: (Exception) -> Unit = { e -> Log.e(TAG, "Error unsubscribing from topic: $topic", e) }
    ) {
        // Error handling works the same way as in subscribeToTopic.
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnSuccessListener { onSuccess() }
                .addOnFailureListener { e -> onFailure(e) }
        } catch (e: Exception) {
            Log.e(TAG, "Exception while unsubscribing from topic: $topic", e)
            CrashlyticsHelper.recordNotificationException(e, action = "unsubscribe_from_topic")
            onFailure(e)
        }
    }

    /**
     * onSuccess has no default because delivering the token is the reason to call this.
     */
    fun getFcmToken(
        onSuccess: (String) -> Unit,
        onError: (Exception) -> Unit = { e -> Log.e(TAG, "Error getting FCM token", e) }
    ) {
        try {
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { token ->
                    Log.d(TAG, "FCM token retrieved successfully")
                    onSuccess(token)
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Failed to get FCM token", e)
                    // With the default onError, a failed task is logged twice: once above and
                    // once in the default.
                    onError(e)
                }
        } catch (e: Exception) {
            Log.e(TAG, "Exception while getting FCM token", e)
            CrashlyticsHelper.recordNotificationException(e, action = "get_fcm_token")
            onError(e)
        }
    }

    fun createNotificationChannel(context: Context) {
        // Notification channels exist only from API 26, so older devices skip the whole block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "📢 Creating notification channel...")
            try {
                // The safe cast yields null instead of throwing if the service is missing or of an
                // unexpected type.
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                if (notificationManager == null) {
                    Log.e(TAG, "❌ Failed to get NotificationManager")
                    return
                }

                // The ID is shared with NotificationHelper. Re-creating an existing channel only
                // updates its name and description, so this can run on every launch.
                val channel = NotificationChannel(
                    NotificationHelper.CHANNEL_ID,
                    "Releases & News",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.description = "Notificações de novos lançamentos e atualizações"
                channel.setShowBadge(true)
                channel.enableVibration(true)

                notificationManager.createNotificationChannel(channel)
                Log.d(TAG, "✅ Notification channel created successfully")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error creating notification channel", e)
                CrashlyticsHelper.recordNotificationException(e, action = "create_notification_channel")
            }
        } else {
            Log.d(TAG, "ℹ️ Android < O, notification channel not needed")
        }
    }

    /**
     * Returns null in three cases: no intent, no recognised data in the extras, or an exception
     * while parsing.
     */
    fun extractNotificationData(intent: Intent?): PushNotificationData? {
        if (intent == null) {
            Log.d(TAG, "Intent is null, no notification data to extract")
            return null
        }

        Log.d(TAG, "Extracting notification data from intent")
        // extras can be null, in which case this logs "null".
        Log.d(TAG, "Intent extras: ${intent.extras?.keySet()}")

        return try {
            val data = PushNotificationData.fromBundle(intent.extras)

            if (data != null) {
                Log.d(TAG, "Notification data extracted: type=${data.type}, valid=${data.isValid()}")
                // Invalid data is only warned about and still returned, so callers must check
                // isValid themselves.
                if (!data.isValid()) {
                    Log.w(TAG, "Notification data is invalid: $data")
                }
            } else {
                Log.d(TAG, "No notification data in intent (normal app opening)")
            }

            data
        } catch (e: Exception) {
            Log.e(TAG, "Error extracting notification data", e)
            CrashlyticsHelper.recordNotificationException(e, action = "extract_notification_data")
            null
        }
    }
}
