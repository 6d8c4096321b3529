/*
 * Checks AdManager's rewarded and interstitial placements against testConfig, which has a rewarded
 * unit for UNLOCK_KIT only and an interstitial unit for POST_RECORDING. Each test compares the
 * whole outcomes list, so an extra or missing callback fails it. It also idles the main looper
 * after a load or show, so that callbacks posted there have run before the checks.
 */
package com.belnonia.instrument.core.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.belnonia.instrument.features.premium.PremiumRepository
import com.belnonia.instrument.testConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdManagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val premium = PremiumRepository(activity, testConfig())
    private val ads = AdManager.getInstance(activity, testConfig(), premium)

    /** What a placement reported: "rewarded", "closed", "dismissed" or "failed: why". */
    private val outcomes = mutableListOf<String>()

    private fun showRewarded(placement: RewardedAdPlacement) {
        // The arguments are the reward, closed and failure callbacks, in that order.
        ads.showRewardedAd(activity, placement.key, { outcomes += "rewarded" }, { outcomes += "closed" }) { outcomes += "failed: $it" }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun watchingTheUnlockAdGrantsTheReward() {
        // The load must finish before the show. The expected list has no "closed", so the show may
        // report only the reward.
        ads.preloadRewardedAd(RewardedAdPlacement.UNLOCK_KIT.key)
        shadowOf(Looper.getMainLooper()).idle()

        showRewarded(RewardedAdPlacement.UNLOCK_KIT)

        assertEquals(listOf("rewarded"), outcomes)
    }

    @Test
    fun aPlacementWithoutAdUnitFailsAndPremiumUnlocksWithoutAd() {
        // With no unit for UNLOCK_LOOP the show fails, but with premium on, the same placement
        // grants the reward without any ad.
        showRewarded(RewardedAdPlacement.UNLOCK_LOOP)
        assertTrue(outcomes.single().startsWith("failed"))

        outcomes.clear()
        premium.debugSetPremium(true)
        showRewarded(RewardedAdPlacement.UNLOCK_LOOP)
        assertEquals(listOf("rewarded"), outcomes)
    }

    @Test
    fun thePostRecordingInterstitialShowsOnceLoaded() {
        val placement = InterstitialAdPlacement.POST_RECORDING.key
        // No idle here: before loadInterstitial, the failure must be reported at once.
        ads.showInterstitial(activity, placement, { outcomes += "dismissed" }) { outcomes += "failed: $it" }
        assertTrue(outcomes.single().startsWith("failed"))

        outcomes.clear()
        ads.loadInterstitial(activity)
        shadowOf(Looper.getMainLooper()).idle()
        ads.showInterstitial(activity, placement, { outcomes += "dismissed" }) { outcomes += "failed: $it" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("dismissed"), outcomes)
    }
}
