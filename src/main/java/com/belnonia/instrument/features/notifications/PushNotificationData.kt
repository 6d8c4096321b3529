package com.belnonia.instrument.features.notifications

import android.os.Bundle
import android.util.Log

/**
 * Data class representing Firebase Push Notification payload.
 *
 * @property type The type of notification (GENERIC, KIT, or LOOP)
 * @property title The notification title
 * @property body The notification body text
 * @property kitId Optional kit identifier for KIT type notifications
 * @property loopId Optional loop identifier for LOOP type notifications
 * @property imageUrl Optional image URL for rich notifications
 * @property rawData The original data map
 */
data class PushNotificationData(
    val type: NotificationType,
    val title: String?,
    val body: String?,
    val kitId: String? = null,
    val loopId: String? = null,
    val imageUrl: String? = null,
    val rawData: Map<String, String> = emptyMap(),
) {
    /**
     * Validates if the notification data is valid for its type.
     *
     * @return true if the data contains required fields for its notification type
     */
    fun isValid(): Boolean =
        when (type) {
            // Only the id that matches the type is checked. A null, empty or whitespace-only id
            // makes the notification invalid.
            NotificationType.KIT -> kitId != null && !kitId.isBlank()
            NotificationType.LOOP -> loopId != null && !loopId.isBlank()
            // GENERIC requires no fields, so it is valid even when title and body are null.
            NotificationType.GENERIC -> true
        }

    /**
     * Converts the notification data to a Bundle for passing to Activities.
     */
    fun toBundle(): Bundle =
        Bundle().apply {
            // The type is always written because fromBundle treats a bundle without "type" as a
            // normal launch. These keys must stay identical to the ones fromBundle reads.
            putString("type", type.name)
            putString("title", title)
            putString("body", body)
            // Null ids and image URLs are left out of the bundle. This is equivalent to writing
            // them, since fromBundle reads a missing key as null.
            kitId?.let { putString("kitId", it) }
            loopId?.let { putString("loopId", it) }
            imageUrl?.let { putString("imageUrl", it) }
        }

    companion object {
        /**
         * Creates PushNotificationData from a Firebase notification data map.
         *
         * @param data The data map received from Firebase Messaging
         * @return Parsed PushNotificationData
         */
        fun fromFirebaseData(data: Map<String, String>): PushNotificationData {
            Log.d("PushNotificationModels", "Parsing Firebase notification data: $data")

            // fromString never throws for an unknown type, so this catch only covers other
            // failures.
            return try {
                val type = NotificationType.fromString(data["type"])
                Log.d("PushNotificationModels", "Notification type parsed: $type (from: ${data["type"]})")

                // Both ids are kept whatever the type is; isValid decides whether the needed one
                // is present.
                PushNotificationData(
                    type = type,
                    title = data["title"],
                    body = data["body"],
                    kitId = data["kitId"],
                    loopId = data["loopId"],
                    imageUrl = data["imageUrl"],
                    rawData = data,
                )
            } catch (e: Exception) {
                // The fallback drops kitId, loopId and imageUrl, so it is always GENERIC and
                // always passes isValid.
                Log.e("PushNotificationModels", "Error parsing notification data, returning GENERIC", e)
                PushNotificationData(
                    type = NotificationType.GENERIC,
                    title = data["title"],
                    body = data["body"],
                    rawData = data,
                )
            }
        }

        /**
         * Creates PushNotificationData from an Intent bundle.
         */
        fun fromBundle(bundle: Bundle?): PushNotificationData? {
            if (bundle == null) {
                Log.d("PushNotificationModels", "Bundle is null, cannot extract notification data")
                return null
            }

            Log.d("PushNotificationModels", "Extracting notification data from Bundle: ${bundle.keySet()}")

            return try {
                val typeString = bundle.getString("type")
                // A bundle that has a type but an unknown value still yields a GENERIC
                // notification, not null.
                if (typeString == null) {
                    Log.d("PushNotificationModels", "No 'type' key in bundle, not a notification intent (normal app opening)")
                    return null
                }

                val type = NotificationType.fromString(typeString)

                PushNotificationData(
                    type = type,
                    title = bundle.getString("title"),
                    body = bundle.getString("body"),
                    kitId = bundle.getString("kitId"),
                    loopId = bundle.getString("loopId"),
                    imageUrl = bundle.getString("imageUrl"),
                    rawData =
                        bundle.keySet().associateWith { key ->
                            bundle.getString(key) ?: ""
                        },
                )
            } catch (e: Exception) {
                Log.e("PushNotificationModels", "Error extracting notification data from bundle", e)
                null
            }
        }
    }
}
