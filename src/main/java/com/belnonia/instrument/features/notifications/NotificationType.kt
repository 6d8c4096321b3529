package com.belnonia.instrument.features.notifications

import android.util.Log

/**
 * Enum representing the type of push notification.
 */
enum class NotificationType {
    GENERIC,
    KIT,
    LOOP,
    /**
     * The semicolon ends the entry list and is required because the companion object follows.
     */
    ;

    companion object {
        /**
         * Parse notification type from string, with fallback to GENERIC for unknown types.
         */
        fun fromString(value: String?): NotificationType {
            if (value == null) {
                Log.d("PushNotificationModels", "NotificationType is null, defaulting to GENERIC (no payload)")
                return GENERIC
            }
            return try {
                // The input is uppercased, so "loop" and "Loop" both match LOOP. An empty or
                // unrecognised value throws here and falls back to GENERIC.
                NotificationType.valueOf(value.uppercase())
            } catch (e: IllegalArgumentException) {
                Log.w("PushNotificationModels", "Unknown notification type: $value, defaulting to GENERIC", e)
                GENERIC
            }
        }
    }
}
