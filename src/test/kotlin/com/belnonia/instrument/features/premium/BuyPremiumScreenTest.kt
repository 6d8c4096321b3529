/*
 * Renders BuyPremiumScreen with a real PremiumRepository supplied through LocalPremiumRepository,
 * with no Play Billing to connect to. Texts are located by their string resources. The tests check
 * that no plans are shown, that buying fails, that restoring finds nothing, and that the close
 * button calls back. They also check that a premium user sees the active-subscription title
 * instead of the plans.
 */
package com.belnonia.instrument.features.premium

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.R
import com.belnonia.instrument.features.settings.LocalPremiumRepository
import com.belnonia.instrument.testConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuyPremiumScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val premium = PremiumRepository(context, testConfig())
    /**
     * Counts calls of the screen's close callback.
     */
    private var closed = 0

    private fun showPaywall() = compose.setContent {
        CompositionLocalProvider(LocalPremiumRepository provides premium) {
            BuyPremiumScreen("side_menu", { closed++ })
        }
    }

    private fun text(id: Int) = compose.onNodeWithText(context.getString(id))

    @Test
    fun withoutPlayBillingThePaywallShowsNoPlansPurchaseFailsAndRestoreFindsNothing() {
        showPaywall()

        text(R.string.premium_plans_unavailable).assertExists()
        // With no plans loaded, subscribing ends in the failure message.
        text(R.string.premium_subscribe).performClick()
        text(R.string.premium_purchase_failed).assertExists()

        text(R.string.premium_restore).performClick()
        // Lets the restore finish and recompose before its result is checked.
        compose.waitForIdle()
        text(R.string.premium_restore_none).assertExists()
        // The restore result replaces the earlier failure message.
        text(R.string.premium_purchase_failed).assertDoesNotExist()
        assertFalse(premium.isPremiumValue())

        compose.onNodeWithContentDescription(context.getString(R.string.premium_close)).performClick()
        assertEquals(1, closed)
    }

    @Test
    fun aPremiumUserSeesTheActiveSubscriptionInsteadOfThePlans() {
        // Set before the screen is shown, so the first composition already sees a premium user.
        premium.debugSetPremium(true)
        showPaywall()

        text(R.string.premium_active_title).assertExists()
        text(R.string.premium_subscribe).assertDoesNotExist()
    }
}
