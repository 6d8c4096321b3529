package com.belnonia.instrument.features.notifications

/**
 * The push notifications' channel: PushNotificationManager creates it at the app's start and
 * InstrumentFirebaseMessagingService posts on it.
 */
object NotificationHelper {
    const val CHANNEL_ID = "instrument_push_notifications"
}
