/*
 * Tests RecordingsListViewModel built through a ViewModelProvider with its real factory, against a
 * backend that is reset before each test. savedRecording seeds a one-hit project on kit-conga and
 * copies a pad sound where the WAV export reads it, so play, share and publish have audio to
 * render. The first test follows listing order, search, playback of an exported WAV, sharing
 * through a chooser with a FileProvider URI, and deletion. The second signs in, publishes, and
 * checks both the stored row and the uploaded file. After each test the view models are cleared
 * and Compose state is settled.
 */
package com.belnonia.instrument.features.play.recordings

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.remote.dto.RecordingDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.AuthRepository
import com.belnonia.instrument.features.auth.SupabaseAuthRepository
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.settleComposeState
import com.belnonia.instrument.testConfig
import io.github.jan.supabase.postgrest.from
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** A recording of [events] made on kit-conga at [at] (ms), with the kit's pad sounds where the export finds them. */
fun savedRecording(repository: RecordingRepository, context: Application, id: String, name: String, at: Long): RecordingProject {
    // Named after the kit id, the folder that the export looks in for kit-conga's pads.
    val kitDir = File(context.cacheDir, "kit_kit-conga").apply { mkdirs() }
    // The file is named pad_1.wav to match the event's instrumentId. The source path is relative
    // to the test run's working directory, and overwrite lets repeated calls reuse it.
    File("stubs/backend/seed/files/pads/conga-low.wav").copyTo(File(kitDir, "pad_1.wav"), overwrite = true)
    // One hit at 0.1 s inside a 0.5 s session.
    val session = RecordingSession("$id-s", "$name - Track 1", "kit-conga", createdAt = at, durationSeconds = 0.5,
        events = listOf(RecordingEvent(0.1, "pad_1")))
    val project = RecordingProject(id, name, "kit-conga", createdAt = at, updatedAt = at,
        tracks = listOf(TimelineTrack("$id-t", TrackType.RECORDING, "Recording Track", recordingSession = session)),
        totalDurationSeconds = 0.5)
    // A failed save stops the test here rather than in a later, less clear assertion.
    assertTrue(repository.saveProject(project))
    return project
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordingsListViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val config = testConfig()
    private val repository by lazy { RecordingRepositoryImpl(context, config) }

    private val viewModels = ViewModelStore()

    private fun recordingsList(auth: AuthRepository? = null) =
        ViewModelProvider(viewModels, RecordingsListViewModelFactory(context, config, auth))["${System.nanoTime()}", RecordingsListViewModel::class.java]

    @Before
    fun backend() = freshBackend(context)

    @After
    fun clear() {
        viewModels.clear()
        settleComposeState()
    }

    /**
     * Null unless the state is Success, so the awaitMain conditions stay false while loading or
     * after an error.
     */
    private fun listed(vm: RecordingsListViewModel) = (vm.uiState as? RecordingsListUiState.Success)?.recordings?.map { it.name }

    @Test
    fun localRecordingsAreListedNewestFirstAndPlayedSharedAndDeleted() {
        val older = savedRecording(repository, context, "11111111-older", "Old jam", 1_000)
        val newer = savedRecording(repository, context, "22222222-newer", "New jam", 2_000)
        val vm = recordingsList()
        // Newest first: createdAt 2000 sorts before 1000.
        awaitMain { listed(vm) == listOf("New jam", "Old jam") }
        vm.onSearchQueryChange("old")
        // Filtering is checked right after the call with no wait, and lowercase "old" matches "Old
        // jam".
        assertEquals(listOf("Old jam"), listed(vm))

        // Playing renders the recording to WAV first and plays that file.
        val wav = WavExporter(context).getExportFileForProject(newer)
        // The export path is known before the file exists. Registering 600 ms of media for it lets
        // ShadowMediaPlayer prepare the rendered file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.absolutePath), ShadowMediaPlayer.MediaInfo(600, 0))
        vm.playRecording(newer.id)
        awaitMain { vm.currentPlayingRecordingId == newer.id }
        assertTrue(wav.exists())
        assertEquals(PlaybackState.PLAYING, vm.playbackEngine.state)
        // Stopping takes effect at once: the playing id is cleared and the engine reports STOPPED
        // in the same step.
        vm.stopPlayback()
        assertNull(vm.currentPlayingRecordingId)
        assertEquals(PlaybackState.STOPPED, vm.playbackEngine.state)

        vm.shareRecording(newer.id)
        // Sharing starts its activity asynchronously, so the test polls for it before taking it.
        awaitMain { shadowOf(context).peekNextStartedActivity() != null }
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("audio/wav", send.type)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The export is shared as a FileProvider content URI under its exports path, keeping the
        // exported file's name.
        assertEquals("content://com.belnonia.percussao.fileprovider/exports/${wav.name}", stream.toString())

        vm.deleteRecording(older.id)
        // The "old" query is still active, so deleting the only match leaves an empty list.
        awaitMain { listed(vm) == emptyList<String>() }
        vm.onSearchQueryChange("")
        assertEquals(listOf("New jam"), listed(vm))
        // The deletion also removes the project from the repository, not only from the list.
        assertNull(repository.loadProject(older.id))
    }

    @Test
    fun publishingUploadsTheWavAndMarksTheRecordingPublishedForItsOwner() = runBlocking {
        val client = SupabaseClientProvider.instance
        // signInAs returns the user's id, which the row's owner and the upload path must match.
        val ana = signInAs("ana@example.com")
        val project = savedRecording(repository, context, "33333333-publish", "Untitled Recording", 3_000)
        // Publishing needs an auth repository; the first test passes none.
        val vm = recordingsList(SupabaseAuthRepository(client))

        // The given title replaces the local name "Untitled Recording", as the last assertion
        // checks.
        vm.publishRecording(project.id, "Samba na conga", "Primeira")
        // Waiting for either outcome, with 20 s allowed, makes a publish error fail on the next
        // assertion instead of timing out.
        awaitMain(20_000) { vm.publishState is PublishState.Success || vm.publishState is PublishState.Error }

        assertEquals(PublishState.Success("Recording published successfully!"), vm.publishState)
        val row = client.from("recordings").select { filter { eq("id", project.id) } }.decodeSingle<RecordingDto>()
        assertEquals(ana, row.profileId)
        assertEquals("Samba na conga", row.title)
        assertEquals("Primeira", row.description)
        assertTrue(row.isPublished && row.publishedAt != null)
        // The upload path is r2WorkerUrl/files/recordings/<user id>/<project id>.wav.
        assertEquals("${config.r2WorkerUrl}/files/recordings/$ana/${project.id}.wav", row.audioUrl)
        val wav = WavExporter(context).getExportFileForProject(project)
        // The uploaded bytes must equal the local export byte for byte.
        assertArrayEquals(wav.readBytes(), URL(row.audioUrl).readBytes())
        val local = repository.loadProject(project.id)!!
        assertTrue(local.isPublished)
        assertEquals("Samba na conga", local.name)
    }
}
