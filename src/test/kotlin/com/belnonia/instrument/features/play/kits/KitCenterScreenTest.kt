/*
 * A Compose test of KitCenterScreen in an 820 by 400 dp landscape layout, with the stub backend
 * and a premium user. It clicks through three tabs. Choosing a loop in Áudio must open the first
 * kit, conga, and store the loop both as the selected loop and as the persisted current loop.
 * Choosing a saved recording in Gravações must report its project ID. The two callbacks only
 * record IDs into lists, so the assertions see exactly which navigations the screen asked for.
 */
package com.belnonia.instrument.features.play.kits

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.state.SelectedKitManager
import com.belnonia.instrument.core.state.SelectedLoopManager
import com.belnonia.instrument.features.play.LoopRepository
import com.belnonia.instrument.features.play.recordings.RecordingRepositoryImpl
import com.belnonia.instrument.features.play.recordings.savedRecording
import com.belnonia.instrument.features.premium.PremiumRepository
import com.belnonia.instrument.features.settings.LocalPremiumRepository
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.testConfig
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w820dp-h400dp-land")
class KitCenterScreenTest {
    /**
     * The rule hosts the composition in a ComponentActivity; rule.activity provides the context
     * for the repositories.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun aLoopChosenInTheAudioTabOpensTheFirstKitWithItAndARecordingOpensItsPage() {
        freshBackend(rule.activity)
        val config = testConfig()
        // A premium user keeps the clicked kits and loops from asking for a subscription, task or
        // rewarded ad first.
        val premium = PremiumRepository(rule.activity, config).apply { debugSetPremium(true) }
        // Both selections are process-wide objects, cleared so an earlier choice cannot stand in
        // for the one this test makes.
        SelectedKitManager.clear()
        SelectedLoopManager.clearSelectedLoop()
        // The recording is saved through the real repository, so the Gravações tab finds it by its
        // name "Old jam".
        val recording = savedRecording(RecordingRepositoryImpl(rule.activity, config), rule.activity.application, "55555555-center", "Old jam", 1_000)
        val kitsOpened = mutableListOf<String>()
        val recordingsOpened = mutableListOf<String>()
        rule.setContent {
            // The screen reads the config and the premium repository from composition locals, so
            // both must be provided here.
            CompositionLocalProvider(LocalInstrumentConfig provides config, LocalPremiumRepository provides premium) {
                // The recording callback's second argument is ignored; only the project ID is
                // checked.
                KitCenterScreen(config, { kitsOpened += it.id }, { projectId, _ -> recordingsOpened += projectId })
            }
        }
        // Waits up to ten seconds for the stub backend's kit list to render before switching tabs.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Conga Clássica").fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithText("Áudio").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Samba").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Samba").performClick()

        // Picking a loop opens kit-conga, the kit that comes first in the backend's priority
        // order.
        assertEquals(listOf("kit-conga"), kitsOpened)
        assertEquals("loop-samba", SelectedLoopManager.getSelectedLoop()?.id)
        // The loop is also persisted through LoopRepository, which is where an opening kit reads
        // its current loop.
        assertEquals("loop-samba", LoopRepository(rule.activity, config).currentLoop?.id)

        rule.onNodeWithText("Gravações").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Old jam").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Old jam").performClick()
        // Only the clicked recording's ID was reported, once.
        assertEquals(listOf(recording.id), recordingsOpened)
    }
}
