/*
 * Composes SplashScreen over a PremiumRepository built on testConfig() and checks that it calls
 * its completion callback for an unpaid user, which only sets a local flag.
 */
package com.belnonia.instrument.features.splash

import androidx.compose.ui.test.junit4.createComposeRule
import com.belnonia.instrument.core.MyApplication
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.features.premium.PremiumRepository
import com.belnonia.instrument.testConfig
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class SplashScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun anUnpaidStartGoesOnAfterTheAppOpenAd() {
        val premium = PremiumRepository(ApplicationProvider.getApplicationContext(), testConfig())
        var done = false
        compose.setContent { SplashScreen(premium, { done = true }) }

        // waitForIdle runs inside the condition, so pending recompositions and effects are flushed
        // before each check of done.
        awaitMain { compose.waitForIdle(); done }
    }
}
