/*
 * Drives SplashViewModel over a PremiumRepository where Play Billing is absent. It checks that the
 * splash leaves Loading for Ready, and that the repository ends in BillingState.Error with the
 * user not premium.
 */
package com.belnonia.instrument.features.splash

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.features.premium.BillingState
import com.belnonia.instrument.features.premium.PremiumRepository
import com.belnonia.instrument.testConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashViewModelTest {

    @Test
    fun withoutPlayBillingTheSplashEndsAndTheUserIsUnpaid() {
        val premium = PremiumRepository(ApplicationProvider.getApplicationContext(), testConfig())
        val splash = SplashViewModel(premium)

        splash.initialize()
        // The wait ends on any state other than Loading, so the assertion below is what pins the
        // outcome to Ready.
        awaitMain { splash.splashState.value != SplashState.Loading }

        assertEquals(SplashState.Ready, splash.splashState.value)
        // Both checks read the same repository the view model was given, so they show what
        // initialize left behind.
        assertTrue(premium.billingState.value is BillingState.Error)
        assertFalse(premium.isPremiumValue())
    }
}
