/*
 * Runs InstrumentFirebaseMessagingService under Robolectric. A data message must raise a
 * notification on NotificationHelper's channel whose tap opens MainActivity at the kit. A new
 * token must be stored in shared preferences, and the manifest must route messaging events to the
 * service. PushNotificationManager must create the channel and, with no Firebase project set up,
 * report a token request as an error.
 */
package com.belnonia.instrument.features.notifications

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InstrumentFirebaseMessagingServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun aPushShowsANotificationThatOpensTheAppAtItsKit() {
        // Built and created through Robolectric so that its lifecycle has run before the message
        // is passed in by a direct call.
        val service = Robolectric.buildService(InstrumentFirebaseMessagingService::class.java).create().get()
        // Everything arrives as data entries: title and body become the notification's text, while
        // type and kitId go onto the intent that opens the app.
        val message = RemoteMessage.Builder("instrument@fcm")
            .addData("title", "Kit novo")
            .addData("body", "Groove da Ana chegou")
            .addData("type", "kit")
            .addData("kitId", "kit-ana-groove")
            .build()

        service.onMessageReceived(message)

        val shown = shadowOf(notifications).allNotifications.single()
        assertEquals(NotificationHelper.CHANNEL_ID, shown.channelId)
        assertEquals("Kit novo", shadowOf(shown).contentTitle)
        assertEquals("Groove da Ana chegou", shadowOf(shown).contentText)
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals("com.belnonia.percussao.MainActivity", opens.component!!.className)
        // The data's type kit arrives on the intent upper-cased, as KIT.
        assertEquals("KIT", opens.getStringExtra("type"))
        assertEquals("kit-ana-groove", opens.getStringExtra("kitId"))
        // Resolving the MESSAGING_EVENT action within the app's own package must find this
        // service, which shows that the manifest declares it.
        val handlers = context.packageManager
            .queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName), 0)
            .map { it.serviceInfo.name }
        assertTrue(InstrumentFirebaseMessagingService::class.java.name in handlers)
    }

    @Test
    fun aNewTokenIsKept() {
        val service = Robolectric.buildService(InstrumentFirebaseMessagingService::class.java).create().get()

        service.onNewToken("token-1")

        // The token is stored under fcm_token in the private instrument_prefs file.
        assertEquals("token-1", context.getSharedPreferences("instrument_prefs", Context.MODE_PRIVATE).getString("fcm_token", null))
    }

    @Test
    fun atStartTheChannelIsMadeAndWithoutAFirebaseProjectTheTokenRequestReportsAnError() {
        PushNotificationManager.createNotificationChannel(context)
        var failure: Exception? = null

        // onSuccess throws if it is ever called; the test needs onError to have received an
        // IllegalStateException by the time this call returns.
        PushNotificationManager.getFcmToken(onSuccess = { error("no token without a Firebase project") }, onError = { failure = it })

        assertNotNull(notifications.getNotificationChannel(NotificationHelper.CHANNEL_ID))
        assertTrue(failure is IllegalStateException)
    }
}
