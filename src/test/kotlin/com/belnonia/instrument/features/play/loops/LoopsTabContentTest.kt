/*
 * Compose tests of LoopsTabContent covering ad-locked loops, premium choice, search and the
 * stale-cache fallback. show resets the backend and gives the loop-unlock placement a rewarded ad
 * unit. It sets premium, clears ad unlocks, builds an activity-scoped LoopsTabViewModel, composes
 * the tab and waits for the loops. The choose callback records loop IDs, so each test compares
 * taps with what was actually chosen. The last test reaches the loop cache's private DataStore to
 * age the cached entry. It then reloads with the backend down.
 */
package com.belnonia.instrument.features.play.loops

import android.app.Application
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.ads.RewardedAdPlacement
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.premium.PremiumRepository
import com.belnonia.instrument.features.settings.LocalPremiumRepository
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.testConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w820dp-h400dp-land")
class LoopsTabContentTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Loop IDs in the order the choose callback received them.
     */
    private val chosen = mutableListOf<String>()

    private fun show(premiumUser: Boolean): LoopsTabViewModel {
        freshBackend(rule.activity)
        // Adds, or replaces, the rewarded ad unit for the loop-unlock placement, so the ad offer
        // has an ad to load.
        val config = testConfig().let { it.copy(adMobRewardedIds = it.adMobRewardedIds + (RewardedAdPlacement.UNLOCK_LOOP.key to "test-rewarded-loop")) }
        val premium = PremiumRepository(rule.activity, config).apply { debugSetPremium(premiumUser) }
        // Ad unlocks from an earlier test would leave samba open.
        runBlocking { AdUnlockedLoopsPreferences(rule.activity).clearAllAdUnlockedLoops() }
        val vm = ViewModelProvider(rule.activity, LoopsTabViewModelFactory(rule.activity, config, premium))[LoopsTabViewModel::class.java]
        rule.setContent {
            CompositionLocalProvider(LocalInstrumentConfig provides config, LocalPremiumRepository provides premium) {
                LoopsTabContent(vm, { loop: Loop -> chosen += loop.id })
            }
        }
        // Baião appearing means the loop list has rendered.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Baião").fetchSemanticsNodes().isNotEmpty() }
        return vm
    }

    @Test
    fun aLockedLoopIsChosenAfterItsRewardedAdAndThenOpensDirectly() {
        val vm = show(premiumUser = false)
        // Premium status arrives asynchronously. Waiting until it reads false makes sure the lock
        // applies to the tap that follows.
        rule.waitUntil(5_000) { !vm.isUserPremium.value }

        rule.onNodeWithText("Samba").performClick()
        // A locked loop is not chosen on the tap; the ad offer shows instead.
        assertEquals(emptyList<String>(), chosen)
        rule.onNodeWithText("Assistir anúncio e acessar").performClick()
        rule.waitForIdle() // the ad loads and shows on the main looper
        // Watching the ad chooses the loop at once.
        assertEquals(listOf("loop-samba"), chosen)
        rule.onNodeWithText("Loop desbloqueado!").assertExists()
        // The unlock reaches the view model from DataStore's thread through the main looper, which only awaitMain runs.
        awaitMain(5_000) { "loop-samba" in vm.adUnlockedLoops.value }

        rule.onNodeWithText("Samba").performClick()
        // Once the unlock has reached the view model, samba is chosen directly, without the offer.
        assertEquals(listOf("loop-samba", "loop-samba"), chosen)
        // Baião is still locked.
        rule.onNodeWithText("Baião").performClick()
        assertTrue(rule.onAllNodesWithText("Assistir anúncio e acessar").fetchSemanticsNodes().isNotEmpty())
        // The offer came up again and the chosen list still holds two entries, so unlocking one
        // loop leaves the others locked.
        assertEquals(2, chosen.size)
    }

    @Test
    fun aPremiumUserChoosesAnyLoopAndSearchFiltersThem() {
        val vm = show(premiumUser = true)

        rule.onNodeWithText("Baião").performClick()
        // A premium user's tap chooses a loop directly, even one a free user must unlock.
        assertEquals(listOf("loop-baiao"), chosen)
        vm.onSearchQueryChange("sam")
        // "sam" filters baião out; the test waits for the list to recompose.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Baião").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Samba").performClick()
        assertEquals(listOf("loop-baiao", "loop-samba"), chosen)
    }

    @Test
    fun aFailedReloadAfterTheCachedLoopsExpiredStillShowsTheCachedLoops() {
        // Premium, so no lock interferes when the cached loops are checked later.
        val vm = show(premiumUser = true)
        // The loops are cached now; the cache's DataStore (private to PersistentCacheManager.kt) dates them two days back.
        val cacheStore = Class.forName("com.belnonia.instrument.core.cache.PersistentCacheManagerKt")
            .getDeclaredMethod("getDataStore", Context::class.java).apply { isAccessible = true }
            .invoke(null, rule.activity) as DataStore<Preferences>
        // Moves the cache timestamp two days back (2 × 24 × 60 × 60 × 1000 = 172,800,000 ms), so
        // the cached loops count as expired on the next load.
        runBlocking { cacheStore.edit { it[longPreferencesKey("loops_cache_percussion_timestamp")] = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L } }

        // The class has no @After method, so the finally block restores the backend even if the
        // wait fails.
        BackendStub.down = true
        try {
            // Forces a reload, which must fail with the backend down.
            vm.loadLoops()
            awaitMain { vm.uiState.value !is LoopsTabUiState.Loading }
        } finally {
            BackendStub.down = false
        }

        // The failed reload still ends in Success, backed by the expired cache, and baião is still
        // shown.
        assertTrue(vm.uiState.value is LoopsTabUiState.Success)
        rule.onNodeWithText("Baião").assertExists()
    }
}
