/*
 * Opens BuyPremiumActivity from the play screen the PlayScreen rule starts. The first test checks
 * that the price keeps its loading text and the activity is already finishing. It also checks that
 * the feature dialog lists the premium-only features and that subscribing leaves PremiumUser
 * unpaid. A second test sets PremiumUser directly and checks the play screen hides its premium
 * icon. A third saves the paywall's state with its feature dialog open and restores a new paywall
 * from it.
 */
package com.belnonia.percussao.activities

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.belnonia.percussao.R
import com.belnonia.percussao.dialogs.PremiumFeatureDialog
import com.belnonia.percussao.other.PremiumUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The older paywall, opened by the play screen's premium icon. Play Billing is unavailable here. */
@RunWith(RobolectricTestRunner::class)
class BuyPremiumActivityTest {
    @get:Rule
    val playScreen = PlayScreen()
    private val app = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Runs the main looper's queued work, so posted UI updates and dialog shows happen before the
     * next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun withoutPlayBillingNoPlanIsPricedThePaywallClosesAndSubscribingLeavesTheUserUnpaid() {
        val play = playScreen.start()
        play.findViewById<View>(R.id.ibPremiumMainHeader).performClick()
        val paywall = startedBy<BuyPremiumActivity>(play)
        idle()

        val price = paywall.findViewById<TextView>(R.id.totalPricePerCycle)
        assertEquals(app.getString(R.string.loading), price.text.toString())
        // The paywall is finishing right after it starts, yet its views are still clicked below;
        // nothing here waits for it to be destroyed.
        assertTrue(paywall.isFinishing)

        paywall.findViewById<View>(R.id.morePremiumFeatures).performClick()
        idle()
        val features = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvMorePremiumFeatures)
        // Names are read from the child views the RecyclerView has laid out, so only items that
        // got a view take part in the comparison.
        val listed = (0 until features.childCount).map {
            features.getChildAt(it).findViewById<TextView>(R.id.tvFeatureName).text.toString()
        }
        val premiumOnly = listOf(
            R.string.customizable_drumsticks, R.string.metronome_with_different_sound_options,
            R.string.chat_with_app_creator, R.string.offline_mode, R.string.all_new_premium_features,
        )
        // The listed names must be exactly these five strings, in this order.
        assertEquals(premiumOnly.map(app::getString), listed)

        paywall.findViewById<View>(R.id.doSubscriptionButton).performClick()
        idle()
        assertFalse(PremiumUser.isPremium(app))
        // The success view stays GONE after the subscribe click, in line with the unpaid flag
        // checked above.
        assertEquals(View.GONE, paywall.findViewById<View>(R.id.premiumPaymentSuccess).visibility)
    }

    @Test
    fun premiumSetByTheTestStaysWithoutBillingAndThePlayScreenHidesItsPremiumIcon() {
        // The flag is set before the play screen starts, so the screen can see it from its first
        // layout.
        PremiumUser.setIsPremium(app, true)
        val play = playScreen.start()
        idle()

        assertEquals(View.GONE, play.findViewById<View>(R.id.ibPremiumMainHeader).visibility)
        assertTrue(PremiumUser.isPremium(app))
    }

    @Test
    fun thePremiumFeatureListLeftOpenWhenThePaywallIsRecreatedShowsAgain() {
        val play = playScreen.start()
        play.findViewById<View>(R.id.ibPremiumMainHeader).performClick()
        val paywall = startedBy<BuyPremiumActivity>(play)
        paywall.findViewById<View>(R.id.morePremiumFeatures).performClick()
        idle()
        // Android saves the screen with its dialog and restores it in a new one (a rotation, a process restored)
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(paywall, it) }
        // The new activity is built from the old one's intent and the saved Bundle, as Android
        // does when it recreates an activity.
        val restored = Robolectric.buildActivity(BuyPremiumActivity::class.java, paywall.intent).setup(state).get()
        idle()
        // single() also demands exactly one PremiumFeatureDialog fragment, so a duplicated dialog
        // fails as well.
        assertTrue(restored.supportFragmentManager.fragments.filterIsInstance<PremiumFeatureDialog>().single().dialog!!.isShowing)
    }
}
