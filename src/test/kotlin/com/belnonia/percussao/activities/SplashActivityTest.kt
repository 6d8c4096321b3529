package com.belnonia.percussao.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.belnonia.percussao.PercussaoApp
import com.belnonia.percussao.other.PremiumUser
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older splash, started as Android starts it (by an explicit intent), unpaid. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule
    val playScreen = PlayScreen()
    private val app = ApplicationProvider.getApplicationContext<PercussaoApp>()

    /** The screens the splash opens, in the order it starts them, given the push notification's [notificationType]. */
    private fun opened(notificationType: String?): List<Intent> {
        shadowOf(app).clearNextStartedActivities()
        val splash = Robolectric.buildActivity(
            SplashActivity::class.java,
            Intent(app, SplashActivity::class.java).putExtra("notificationType", notificationType),
        ).setup().get()
        val main = shadowOf(Looper.getMainLooper())
        main.idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(splash).nextStartedActivity)
        // The timer ends, and the app-open ad (stand-in) shows and is dismissed.
        main.idleFor(Duration.ofSeconds(2))
        // Robolectric hands the last started first.
        return generateSequence { shadowOf(splash).nextStartedActivity }.toList().reversed()
    }

    @Test
    fun leftBeforeItsTimerEndsItOpensNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app).clearNextStartedActivities()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup()
        val main = shadowOf(Looper.getMainLooper())
        main.idleFor(Duration.ofSeconds(2))
        // Back
        splash.pause().stop().destroy()
        main.idleFor(Duration.ofSeconds(6))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun afterItsTimerAndTheAdTheInstrumentOpensUnderThePaywallOrWithTheScreenANotificationNames() {
        assertFalse(PremiumUser.isPremium(app))
        // A returning user, who allowed notifications before: not the first start, on which the instrument opens the
        // kit center anyway.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE).edit()
            .putBoolean("first_app_start", false).commit()

        val screens = opened(null)
        assertEquals(
            listOf(InstrumentActivity::class.java.name, BuyPremiumActivity::class.java.name),
            screens.map { it.component?.className },
        )

        mapOf("newKit" to (KitCenterActivityV2::class.java to 100), "newLoop" to (SongsActivityV2::class.java to 200))
            .forEach { (type, screen) ->
                val instrument = playScreen.start(opened(type).first())
                val child = shadowOf(instrument).nextStartedActivityForResult
                assertEquals(screen.first.name, child.intent.component?.className)
                assertEquals(screen.second, child.requestCode)
            }
    }
}
