/*
 * Firebase messaging service that receives push messages while the service runs. When a message
 * carries a notification part, its title and body are shown as a local notification on the
 * Globals.FCM_CHANNEL_ID channel. Any data payload is only written to the log. Deleted-message and
 * new-token callbacks just log that they were called.
 */
package com.belnonia.percussao.service

import android.app.NotificationManager
import android.graphics.Color
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.belnonia.percussao.R
import com.belnonia.percussao.other.Globals

class FCMMessageReceiverService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.d(Globals.TAG, "onMessageReceived: called")

        // received while app is in foreground


        Log.d(Globals.TAG, "onMessageReceived: Message received from: ${remoteMessage.from}")

        // notification section
        if (remoteMessage.notification != null) {
            // Title and body may be null; they are passed to the builder unchanged.
            val title = remoteMessage.notification?.title
            val body = remoteMessage.notification?.body
            val color = Color.BLUE

            val notification = NotificationCompat.Builder(this, Globals.FCM_CHANNEL_ID)
                .setSmallIcon(R.drawable.select_kit_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setColor(color)
                .build()

            // Uses the platform notification manager to post the notification that was just built.
            val manager = (getSystemService(NOTIFICATION_SERVICE)) as NotificationManager

            // A fixed id of 1002 means each new message replaces the notification still shown from
            // the previous one, rather than stacking.
            manager.notify(1002,notification)

        }


// data paylod section:

        if (remoteMessage.data.isNotEmpty()) {
            // Logs the entry count, then each key with its value, then the whole map.
            Log.d(Globals.TAG, "onMessageReceived: Data Size: ${remoteMessage.data.size}")
            for (key in remoteMessage.data.keys) {
                Log.d(Globals.TAG, "onMessageReceived Key: $key Data: ${remoteMessage.data[key]}")
            }
            Log.d(Globals.TAG, "onMessageReceived: Data: ${remoteMessage.data}")
        }

    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()

        Log.d(Globals.TAG, "onDeletedMessages: called")

        // called by the sdk when pending messages were deleted on the server

    }

    /**
     * Only logs the call; the token value itself is not logged or stored here.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)

        Log.d(Globals.TAG, "onNewToken: called")

    }

}
