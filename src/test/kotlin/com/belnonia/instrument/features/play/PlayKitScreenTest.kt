/*
 * Composes PlayKitScreen for the conga kit inside the app's navigation through showInApp, with an
 * extra recording-done route that only shows text, and keeps the NavHostController for route
 * checks. One test records two pad taps and checks the saved project; one picks a loop from the
 * header menu and waits for its file to download; one picks a device song, leaves for the
 * recording route, returns and picks it again. Every test starts with freshBackend and the native
 * audio engine loaded, and ends by cleaning up InstrumentPlayerManager.
 */
package com.belnonia.instrument.features.play

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.audio.InstrumentPlayerManager
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.create.KitType
import com.belnonia.instrument.features.play.recordings.RecordingRepositoryImpl
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.loadNativeAudioEngine
import com.belnonia.instrument.showInApp
import com.belnonia.instrument.testConfig
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A landscape phone: the instrument screen's header needs the width.
@Config(application = Application::class, qualifiers = "w820dp-h400dp-land")
class PlayKitScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val config = testConfig()
    /**
     * Captured during composition, so it is set by the time showKit returns.
     */
    private lateinit var navController: NavHostController

    @Before
    fun setUp() {
        freshBackend(rule.activity)
        loadNativeAudioEngine()
    }

    @After
    fun tearDown() = runBlocking { InstrumentPlayerManager.cleanup() }

    private fun showKit() {
        // The extra destination lets the screen navigate to RECORDING_DONE without composing the
        // real recording screen.
        rule.showInApp("play", { composable(InstrumentDestinations.RECORDING_DONE) { Text("done") } }) {
            navController = LocalNavController.current!!
            PlayKitScreen("kit-conga", KitType.DEFAULT)
        }
        // The Start Recording button signals that the kit has loaded, which may take up to 20 s.
        rule.waitUntil(20_000) { rule.onAllNodesWithContentDescription("Start Recording").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun padsTouchedWhileRecordingAreSavedAndTheScreenGoesToTheRecording() {
        showKit()
        // The player manager is already active once the kit's screen has loaded.
        assertTrue(InstrumentPlayerManager.isActive)

        rule.onNodeWithContentDescription("Start Recording").performClick()
        rule.onNodeWithContentDescription("Tom").performClick()
        // Advancing the main clock by 400 ms between the two taps gives the second event a later
        // timestamp.
        rule.mainClock.advanceTimeBy(400)
        rule.onNodeWithContentDescription("Conga grave").performClick()
        rule.onNodeWithContentDescription("Stop Recording").performClick()
        rule.waitUntil(10_000) { navController.currentDestination?.route == InstrumentDestinations.RECORDING_DONE }

        // The route's projectId argument names the saved project, which a repository built with
        // the same config then loads.
        val projectId = navController.currentBackStackEntry!!.arguments!!.getString("projectId")!!
        val project = RecordingRepositoryImpl(rule.activity, config).loadProject(projectId)!!
        assertEquals("kit-conga", project.kitId)
        val events = project.getPrimaryRecordingSession()!!.events
        // Conga's pads in kit order: Conga grave, Conga aguda, Tapa, Tom.
        assertEquals(listOf("pad_4", "pad_1"), events.map { it.instrumentId })
        assertTrue(events[1].timestamp > events[0].timestamp)
        // Leaving for the recording keeps the kit's sounds loaded for it.
        assertTrue(InstrumentPlayerManager.isActive)
    }

    @Test
    fun aLoopChosenFromTheHeaderIsLoadedOnItsPlayer() {
        showKit()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Piseiro (Padrão)").fetchSemanticsNodes().isNotEmpty() } // the default music

        rule.onNodeWithContentDescription("Mais opções").performClick()
        // Choose loop sits in the header's overflow menu, which is opened through its Mais opções
        // description.
        rule.onNodeWithText("Choose loop").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Baião").fetchSemanticsNodes().isNotEmpty() }
        // Tapping the loop in the dialog chooses it; from then on its name should appear only in
        // the player.
        rule.onNodeWithText("Baião").performClick()

        rule.waitUntil(10_000) { rule.onAllNodesWithText("Baião").fetchSemanticsNodes().size == 1 } // the dialog closed
        rule.onNodeWithText("Loop").assertExists() // the player shows "Baião • Loop"
        awaitMain { java.io.File(rule.activity.filesDir, "loops/loop-baiao.mp3").exists() } // downloaded on an IO thread
    }

    /**
     * The chosen song's dialog must close both on the first composition and after the screen is
     * composed again from the back stack.
     */
    @Test
    fun aMusicChosenAfterTheScreenWasLeftAndComposedAgainClosesItsDialog() {
        val song = Uri.parse("content://com.example.music/song.ogg")
        // The content URI yields 16 bytes, and together with the persisted read permission and the
        // recent-music entry, this makes the song show up in the music dialog.
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(song) { ByteArrayInputStream(ByteArray(16)) }
        rule.activity.contentResolver.takePersistableUriPermission(song, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        DeviceMusicRepository(rule.activity).addRecentMusic(Music(song, "Song"))
        showKit()
        fun chooseTheSong() {
            rule.onNodeWithContentDescription("Mais opções").performClick()
            rule.onNodeWithText("Choose music").performClick()
            // Matching Song only inside a dialog keeps the lookup away from any Song label shown
            // elsewhere on the screen.
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("Song") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(hasText("Song") and hasAnyAncestor(isDialog())).performClick()
            // This wait is the real check: it times out if the dialog stays open after the choice.
            rule.waitUntil(10_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() } // the dialog closed
        }
        chooseTheSong()

        // Off to a recording and back: the kit's screen is composed anew on the same back stack entry.
        rule.runOnUiThread { navController.navigate(InstrumentDestinations.recordingDoneRoute("p1")) }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("done").fetchSemanticsNodes().isNotEmpty() }
        // After popping, the wait for Mais opções shows that the kit screen has been composed
        // again before the second choice.
        rule.runOnUiThread { navController.popBackStack() }
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Mais opções").fetchSemanticsNodes().isNotEmpty() }
        // The second choice must close its dialog just as the first one did.
        chooseTheSong()
    }
}
