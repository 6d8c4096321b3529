/*
 * Compose tests of KitsTabContent's unlock rules for a free and a premium user. show resets the
 * backend, sets premium, and clears task progress and ad unlocks. It then builds an
 * activity-scoped KitCenterViewModel, composes the tab and waits for the kits and the current
 * task. The callbacks only record which kits were opened and how many upgrades were requested.
 * Each test taps kits and dialog buttons, then checks the recorded openings against the view
 * model's unlock flows. The task test also checks the activity launched to complete the task.
 */
package com.belnonia.instrument.features.play.kits

import android.app.Application
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.features.play.tasks.UserTaskPreferences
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The unlock rules of the Kits tab, on the seed's kits: Timbal premium, Cajón behind a task, Conga behind an ad. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w820dp-h400dp-land")
class KitsTabContentTest {
    /**
     * The rule provides the activity that scopes the view model and hosts the content.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Kit IDs in the order onKitClick received them; a lock that holds leaves this list unchanged.
     */
    private val opened = mutableListOf<String>()
    /**
     * Counts onUpgradeClick calls from the premium dialog.
     */
    private var upgrades = 0
    /**
     * Set by show before any test touches it.
     */
    private lateinit var viewModel: KitCenterViewModel

    private fun show(premiumUser: Boolean) {
        freshBackend(rule.activity)
        val config = testConfig()
        val premium = PremiumRepository(rule.activity, config).apply { debugSetPremium(premiumUser) }
        runBlocking {
            // With no task done and no kit unlocked, the current task starts again at the first
            // one, rate_google_play.
            UserTaskPreferences(rule.activity).apply { clearAllTasks(); clearAllUnlockedKits() }
            AdUnlockedKitsPreferences(rule.activity).clearAllAdUnlockedKits()
        }
        // The view model is scoped to the rule's activity, which is the same one the tests read it
        // from.
        viewModel = ViewModelProvider(rule.activity, KitCenterViewModelFactory(rule.activity, config))[KitCenterViewModel::class.java]
        rule.setContent {
            CompositionLocalProvider(LocalInstrumentConfig provides config, LocalPremiumRepository provides premium) {
                KitsTabContent(viewModel, onKitClick = { opened += it.id }, onUpgradeClick = { upgrades++ })
            }
        }
        // Pandeiro appearing means the kit list has rendered.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Pandeiro").fetchSemanticsNodes().isNotEmpty() }
        // Task kits depend on the current task, so the tests wait until it has loaded.
        awaitMain { viewModel.currentUserTask.value != null }
    }

    /**
     * True when at least one node shows the text; it does not fail when there are none, unlike
     * onNodeWithText.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aPremiumKitOffersTheSubscriptionToAFreeUser() {
        show(premiumUser = false)
        rule.onNodeWithText("Timbal").performClick()

        // A free user's tap on a premium kit opens the subscription dialog instead of the kit.
        assertTrue(shows("Timbal é exclusivo para assinantes Premium."))
        rule.onNodeWithText("Assinar Premium").performClick()
        assertEquals(1, upgrades)
        assertEquals(emptyList<String>(), opened)
        // After the upgrade click the dialog is gone, one upgrade was counted and no kit was
        // opened.
        assertTrue(!shows("Timbal é exclusivo para assinantes Premium."))
    }

    @Test
    fun aPremiumUserOpensEveryKitDirectly() {
        show(premiumUser = true)
        rule.onNodeWithText("Timbal").performClick()
        rule.onNodeWithText("Cajón").performClick()
        rule.onNodeWithText("Conga Clássica").performClick()

        // A premium user gets no dialog, so each tap opens its kit, in tap order.
        assertEquals(listOf("kit-timbal", "kit-cajon", "kit-conga"), opened)
    }

    @Test
    fun aTaskKitShowsTheIconOfTheCurrentTask() {
        show(premiumUser = false)
        rule.onNodeWithContentDescription("Completar tarefa").assertExists()
        // No node shows the text "playstore".
        assertTrue(!shows("playstore"))
    }

    @Test
    fun aTaskKitOpensOnceTheCurrentTaskIsCompleted() {
        show(premiumUser = false)
        rule.onNodeWithText("Cajón").performClick()
        // The dialog names the current task, rating the app.
        assertTrue(shows("Avalie o app"))

        rule.onNodeWithText("Completar tarefa").performClick()
        // Waits until cajón is unlocked by the task and the current task has moved past the rating
        // task.
        awaitMain { "kit-cajon" in viewModel.unlockedKitsByTask.value && viewModel.currentUserTask.value?.key != "rate_google_play" }
        // Completing the rating task started an ACTION_VIEW for this package's Play Store page,
        // which Robolectric records instead of launching.
        val task = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, task.action)
        assertEquals("https://play.google.com/store/apps/details?id=${rule.activity.packageName}", task.dataString)
        // The next task in the sequence is subscribe_youtube.
        assertEquals("subscribe_youtube", viewModel.currentUserTask.value?.key)
        // Completing the task unlocks the kit but does not open it.
        assertEquals(emptyList<String>(), opened)

        rule.onNodeWithText("Cajón").performClick()
        // Once unlocked by the task, the kit opens on a direct tap.
        assertEquals(listOf("kit-cajon"), opened)
    }

    @Test
    fun aFreeKitOpensAfterItsRewardedAdAndStaysUnlocked() {
        show(premiumUser = false)
        rule.onNodeWithText("Conga Clássica").performClick()
        // A free kit behind an ad opens nothing on the first tap; it shows the ad offer instead.
        assertEquals(emptyList<String>(), opened)

        rule.onNodeWithText("Assistir anúncio e acessar").performClick()
        // The ad loads and shows on the main looper; the unlock is stored before the kit opens.
        awaitMain { opened.isNotEmpty() && "kit-conga" in viewModel.adUnlockedKits.value }
        assertEquals(listOf("kit-conga"), opened)

        rule.onNodeWithText("Conga Clássica").performClick()
        // The stored ad unlock lets the second tap open the kit directly.
        assertEquals(listOf("kit-conga", "kit-conga"), opened)
    }
}
