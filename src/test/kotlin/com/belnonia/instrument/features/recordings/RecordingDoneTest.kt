/*
 * Tests the screen shown after a recording ends, together with its view model: WAV export,
 * playback, renaming and sharing, publishing to the backend, the screen's labels and navigation,
 * and the post-recording interstitial. savedRecording writes a project through
 * RecordingRepositoryImpl with a fixed id, name and creation time. recordingDone then builds a
 * RecordingDoneViewModel for that project through its factory, in a ViewModelStore the test owns.
 * The store is cleared after each test, and FileProvider roots are forgotten before and after each
 * one, so no test sees view models or file roots left by another.
 */
package com.belnonia.instrument.features.recordings

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.compose.composable
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.R
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.forgetFileProviderRoots
import com.belnonia.instrument.core.ads.AdManager
import com.belnonia.instrument.core.ads.InterstitialAdPlacement
import com.belnonia.instrument.core.remote.dto.RecordingDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.SupabaseAuthRepository
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.features.play.recordings.ExportState
import com.belnonia.instrument.features.play.recordings.PlaybackState
import com.belnonia.instrument.features.play.recordings.PublishState
import com.belnonia.instrument.features.play.recordings.RecordingRepositoryImpl
import com.belnonia.instrument.features.play.recordings.WavExporter
import com.belnonia.instrument.features.play.recordings.savedRecording
import com.belnonia.instrument.features.premium.PremiumRepository
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.settleComposeState
import com.belnonia.instrument.showInApp
import com.belnonia.instrument.testConfig
import io.github.jan.supabase.postgrest.from
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The recording-done screen and its view model: a saved recording, the backend stand-in, the ad stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordingDoneTest {
    @get:Rule
    val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val config = testConfig()
    /**
     * Lazy, so the repository is built inside a test, after backend() has run.
     */
    private val repository by lazy { RecordingRepositoryImpl(context, config) }
    private val viewModels = ViewModelStore()

    @Before
    fun backend() {
        freshBackend(context)
        forgetFileProviderRoots()
    }

    @After
    fun clear() {
        viewModels.clear()
        settleComposeState()
        forgetFileProviderRoots()
    }

    /**
     * Keyed by project id: repeated calls with one id return the same view model until the store
     * is cleared.
     */
    private fun recordingDone(projectId: String) = ViewModelProvider(
        viewModels,
        RecordingDoneViewModelFactory(projectId, repository, context, config, SupabaseAuthRepository(SupabaseClientProvider.instance)),
    )[projectId, RecordingDoneViewModel::class.java]

    @Test
    fun aFinishedRecordingIsSavedExportedPlayedRenamedAndShared() {
        val project = savedRecording(repository, context, "44444444-done", "Untitled Recording", 1_000)
        val wav = WavExporter(context).getExportFileForProject(project)
        // ShadowMediaPlayer needs media info for a data source before it can prepare it. This
        // registers a 500 ms duration for the export file so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.absolutePath), ShadowMediaPlayer.MediaInfo(500, 0))
        val vm = recordingDone(project.id)

        // Loading exports the WAV and reads its duration, so both are awaited before anything is
        // asserted.
        awaitMain { vm.exportState is ExportState.Success && vm.totalDuration > 0.0 }
        assertEquals("Untitled Recording", vm.projectName)
        assertTrue(wav.exists())
        // The auto-save stamps the change, not the creation.
        repository.loadProject(project.id)!!.let {
            assertEquals(1_000L, it.createdAt)
            assertTrue(it.updatedAt > 1_000L)
        }

        vm.togglePlayPause()
        awaitMain { vm.playbackState == PlaybackState.PLAYING }
        vm.togglePlayPause()
        // Pausing takes effect at once, so no wait is needed.
        assertEquals(PlaybackState.PAUSED, vm.playbackState)

        vm.updateProjectName("Jam de sábado")
        vm.shareProject()
        awaitMain { shadowOf(context).peekNextStartedActivity() != null }
        // The started intent carries the send intent in EXTRA_INTENT. Its stream Uri must read
        // back exactly the bytes of the WAV.
        val send = shadowOf(context).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("audio/wav", send.type)
        val shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertArrayEquals(wav.readBytes(), context.contentResolver.openInputStream(shared)!!.use { it.readBytes() })
        // The rename is saved asynchronously, so the stored name is polled until it matches.
        awaitMain { repository.loadProject(project.id)!!.name == "Jam de sábado" }
    }

    @Test
    fun publishingUploadsTheWavAndPublishesTheRowOnlyForASignedInUser() {
        val project = savedRecording(repository, context, "55555555-pub", "Untitled Recording", 1_000)
        val signedOut = recordingDone(project.id)
        awaitMain { signedOut.exportState is ExportState.Success }
        signedOut.publishRecording("Samba", "")
        awaitMain { signedOut.publishState is PublishState.Error }
        // Publishing while signed out fails with this message.
        assertEquals(PublishState.Error("User not authenticated"), signedOut.publishState)
        // Clearing the store makes the next recordingDone with the same id build a new view model,
        // one that sees the signed-in user.
        viewModels.clear()

        val ana = signInAs("ana@example.com")
        val vm = recordingDone(project.id)
        awaitMain { vm.exportState is ExportState.Success }
        vm.publishRecording("Samba de roda", "Ao vivo")
        // Waits up to 20 seconds for either outcome, so a failure shows up in the assertion below
        // and not as a timeout.
        awaitMain(20_000) { vm.publishState is PublishState.Success || vm.publishState is PublishState.Error }

        assertEquals(PublishState.Success("Recording published successfully!"), vm.publishState)
        val row = runBlocking {
            SupabaseClientProvider.instance.from("recordings").select { filter { eq("id", project.id) } }.decodeSingle<RecordingDto>()
        }
        assertEquals(ana, row.profileId)
        assertEquals("Samba de roda", row.title)
        assertTrue(row.isPublished)
        // The file fetched from the row's audio URL must equal the local export byte for byte.
        assertArrayEquals(WavExporter(context).getExportFileForProject(project).readBytes(), URL(row.audioUrl).readBytes())
    }

    @Test
    fun theScreensButtonsAndDialogsShowTheirLabelsAndASignedOutPublishLeadsToTheProfile() {
        val project = savedRecording(repository, context, "66666666-screen", "Untitled Recording", 1_000)
        var closed = false
        compose.showInApp("done", { composable("perfil") { Text("perfil") } }) {
            // onBack must run when Close is tapped.
            RecordingDoneScreen(project.id, onBack = { closed = true })
        }
        awaitMain { compose.onAllNodesWithText(context.getString(R.string.recording_completed)).fetchSemanticsNodes().isNotEmpty() }
        listOf(R.string.action_share_file, R.string.action_close, R.string.recording_name_label)
            .forEach { compose.onNodeWithText(context.getString(it)).assertExists() }

        compose.onNodeWithText(context.getString(R.string.action_close)).performClick()
        assertTrue(closed)

        awaitMain { compose.onAllNodesWithText(context.getString(R.string.action_publish_to_community)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(context.getString(R.string.action_publish_to_community)).performClick()
        // Signed out, publishing opens a dialog asking the user to sign in. Its go-to-profile
        // action navigates to the "perfil" route.
        compose.onNodeWithText(context.getString(R.string.login_required_to_publish)).assertExists()
        compose.onNodeWithText(context.getString(R.string.action_go_to_profile)).performClick()
        awaitMain { compose.onAllNodesWithText("perfil").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun thePostRecordingInterstitialIsShownOnceLoadedAndOnlyFromAnActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ads = AdManager.getInstance(activity, config, PremiumRepository(activity, config))
        ads.loadInterstitial(activity)
        // Runs the queued main-looper work so the interstitial finishes loading.
        shadowOf(Looper.getMainLooper()).idle()
        val outcomes = mutableListOf<String>()
        // Tries to show the same placement again; the two callbacks record whether an ad was still
        // ready.
        fun showAgain() = ads.showInterstitial(activity, InterstitialAdPlacement.POST_RECORDING.key, { outcomes += "shown" }) { outcomes += "none ready" }

        // Without an activity nothing is shown, and the loaded ad stays ready.
        RecordingDoneInterstitial(context, ads).show()
        showAgain()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("shown"), outcomes)

        outcomes.clear()
        RecordingDoneInterstitial(activity, ads).show()
        showAgain()
        // From an activity the interstitial is shown and used up, so the second attempt finds none
        // ready.
        assertEquals(listOf("none ready"), outcomes)
    }
}
