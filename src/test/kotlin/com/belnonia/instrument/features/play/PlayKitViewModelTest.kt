/*
 * Robolectric tests that drive PlayKitViewModel against the stub backend and the native audio
 * engine. Each test opens a kit through the view model's own factory and waits on the main looper
 * until loading has ended. It then checks the UI state, the cached pad files, the engine's gains,
 * the offline kit record, loop and music playback, and saved recordings. setUp resets the backend
 * stub, the engine, the selected loop and music singletons and the offline kit store, so one
 * test's leftovers cannot satisfy the next. tearDown brings the backend back up, clears the view
 * models and cleans up the player manager.
 */
package com.belnonia.instrument.features.play

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.audio.InstrumentPlayer
import com.belnonia.instrument.core.audio.InstrumentPlayerManager
import com.belnonia.instrument.core.state.SelectedLoopManager
import com.belnonia.instrument.core.state.SelectedMusicManager
import com.belnonia.instrument.features.create.KitType
import com.belnonia.instrument.features.create.PadDownloadManager
import com.belnonia.instrument.features.play.kits.OfflineKitManager
import com.belnonia.instrument.features.play.recordings.RecordingRepositoryImpl
import com.belnonia.instrument.features.play.recordings.TrackType
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.settleComposeState
import com.belnonia.instrument.loadNativeAudioEngine
import com.belnonia.instrument.testConfig
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayKitViewModelTest {
    /**
     * The application context is shared by the view models and the repositories, so files one
     * writes into cacheDir or filesDir are the files the others read.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val config = testConfig()

    /**
     * The test owns this store, so clearing it in tearDown ends every view model the test opened.
     */
    private val viewModels = ViewModelStore()

    /** The instrument screen's view model, made by its own factory, once its kit is loaded (or failed). */
    private fun openKit(kitId: String): PlayKitViewModel =
        ViewModelProvider(viewModels, PlayKitViewModelFactory(context, kitId, KitType.DEFAULT, config))["$kitId-${System.nanoTime()}", PlayKitViewModel::class.java]
            .also { vm -> awaitMain { vm.uiState !is PlayKitUiState.Loading } }

    /** The conga kit with the persisted samba loop loaded and playing. */
    private fun openCongaWithTheSambaLoopPlaying(): PlayKitViewModel {
        // The persisted current loop is the one a kit opens with; its URL points at the stub
        // backend's file route, which serves samba.wav.
        LoopRepository(context, config).setCurrentLoop(Loop("loop-samba", "Samba", "", "${BackendStub.baseUrl}/r2/files/loops/samba.wav"))
        val vm = openKit("kit-conga")
        // A positive duration means the loop is loaded into the media player, so the toggle that
        // follows starts playback instead of acting on nothing.
        awaitMain { vm.mediaPlayerState.duration > 0 }
        vm.toggleMediaPlayback()
        return vm
    }

    @Before
    fun setUp() {
        // Each test starts from the backend's seed data; kit, loop and recording lookups below
        // depend on it.
        freshBackend(context)
        loadNativeAudioEngine()
        // These managers are process-wide objects that can outlive a single test, so a loop or
        // music left selected would change which media a kit opens with.
        SelectedLoopManager.clearSelectedLoop()
        SelectedMusicManager.clear()
        // clearAll is a suspend call. Offline records left over from an earlier test would let a
        // kit load even with the backend down.
        runBlocking { OfflineKitManager(context).clearAll() }
    }

    @After
    fun tearDown() {
        // A test that ends with the backend down would otherwise make every load in the next test
        // fail.
        BackendStub.down = false
        viewModels.clear()
        settleComposeState()
        // The player manager is shared by all tests; cleaning it up keeps one kit's sounds out of
        // the next test's engine checks.
        runBlocking { InstrumentPlayerManager.cleanup() }
    }

    @Test
    fun aKitLoadsItsPadsInKitOrderWithTheirSoundsIntoTheEngineAndStaysPlayableOffline() {
        val vm = openKit("kit-pandeiro")

        val state = vm.uiState as PlayKitUiState.Success
        // kit_pad rows come back in the kit's sort_order, whatever order the backend keeps them in.
        assertEquals(listOf("Tom", "Ganzá", "Tapa", "Conga grave"), state.pads.map { it.name })
        // Pads alternate between two columns, 10% and 55% across, in kit order.
        assertEquals(listOf(10f, 55f, 10f, 55f), state.pads.map { it.xPercent })
        val downloads = PadDownloadManager(context, KitType.DEFAULT)
        assertTrue(state.pads.all { downloads.isPadDownloaded(it.id) && downloads.isPadImageDownloaded(it.id) })
        // Sounds are cached by position, pad_1 to pad_4, under a folder named after the kit ID.
        assertTrue((1..4).all { File(context.cacheDir, "kit_kit-pandeiro/pad_$it.wav").exists() })
        // The native engine holds the four sounds of the kit, and only them.
        assertTrue(InstrumentPlayerManager.isActive)
        assertEquals("kit-pandeiro", InstrumentPlayerManager.currentKitId)
        // The gains are read from the engine that setupAndLoadKit filled. Slot 3, the fourth
        // sound, has gain 1, and slot 4 reads 0, so nothing beyond the kit's four sounds is
        // loaded.
        val engine = InstrumentPlayer()
        assertEquals(1f, engine.getGain(3))
        assertEquals(0f, engine.getGain(4))

        // The !! turns a missing offline record into a test failure.
        val offline = runBlocking { OfflineKitManager(context).getOfflineKitData("kit-pandeiro") }!!
        assertTrue(offline.isAvailableOffline)
        // Each offline pad must point at a sound file that really exists on disk.
        assertTrue(offline.pads.all { File(it.localSoundPath!!).exists() })

        // With the backend down, the reopened kit can only come from the offline record. It must
        // yield the same pad IDs in the same order.
        BackendStub.down = true
        val reopened = openKit("kit-pandeiro").uiState as PlayKitUiState.Success
        assertEquals(state.pads.map { it.id }, reopened.pads.map { it.id })
    }

    @Test
    fun aKitWithAMissingSoundLeavesNoSoundInTheEngineForTheNextKit() {
        // The path is relative to the working directory of the test run. The seed holds a bass
        // sound there but no missing one.
        val pads = File("stubs/backend/seed/files/pads").absolutePath
        // Loading fails because one of the two sounds has no file, so setupAndLoadKit returns
        // false.
        assertFalse(runBlocking { InstrumentPlayerManager.setupAndLoadKit("kit-broken", sequenceOf("bass", "missing"), pads) })

        openKit("kit-pandeiro")
        // The engine holds the four sounds of the new kit, none left by the failed one.
        assertEquals(1f, InstrumentPlayer().getGain(3))
        // A gain of 0 at slot 4 shows that the failed kit's partly loaded sound was not kept
        // alongside the four new ones.
        assertEquals(0f, InstrumentPlayer().getGain(4))
    }

    @Test
    fun aKitTheBackendDoesNotKnowIsAnError() {
        // An ID the backend does not know ends in the Error state with this message, not in an
        // empty Success.
        assertEquals(PlayKitUiState.Error("Kit não encontrado"), openKit("kit-none").uiState)
    }

    @Test
    fun aMusicJustChosenIsPlayedInsteadOfThePersistedLoop() {
        LoopRepository(context, config).setCurrentLoop(Loop("loop-samba", "Samba", "", "${BackendStub.baseUrl}/r2/files/loops/samba.wav"))
        // Robolectric's shadow content resolver serves 16 bytes for this URI, and the persisted
        // read grant lets the app open it later.
        val song = Uri.parse("content://com.example.music/song.ogg")
        shadowOf(context.contentResolver).registerInputStreamSupplier(song) { ByteArrayInputStream(ByteArray(16)) }
        context.contentResolver.takePersistableUriPermission(song, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The music is chosen before the kit opens, so it must win over the persisted samba loop.
        SelectedMusicManager.setSelectedMusic(Music(song, "Song"))

        val vm = openKit("kit-conga")
        // mediaType is set once the view model has decided what the player holds.
        awaitMain { vm.mediaPlayerState.mediaType != null }

        assertEquals(song, (vm.mediaPlayerState.mediaType as MediaType.MusicMedia).music.uri)
        // No samba file in filesDir shows that the persisted loop was never even downloaded.
        assertFalse(File(context.filesDir, "loops/loop-samba.mp3").exists())
    }

    @Test
    fun aRecordingLongerThanOnePassOfItsLoopKeepsTheLoopTrack() {
        val vm = openCongaWithTheSambaLoopPlaying()
        var saved: String? = null
        // The callback gets the saved project's ID, which loadProject takes below.
        vm.onRecordingComplete = { saved = it }

        vm.toggleRecording()
        // recordingTime is scaled by 1000 to compare with duration. With a duration of 4000, this
        // waits until recordingTime passes 8, which is more than two passes of the loop.
        awaitMain { vm.recordingTime * 1000 > 2 * vm.mediaPlayerState.duration }
        vm.toggleRecording()
        awaitMain { saved != null }

        val project = RecordingRepositoryImpl(context, config).loadProject(saved!!)!!
        // The loop track comes first and is kept even though the recording outlasts the loop.
        assertEquals(listOf(TrackType.LOOP, TrackType.RECORDING), project.tracks.map { it.type })
    }

    @Test
    fun aLoopThatCannotBeDownloadedStopsTheLoopThatPlayed() {
        val vm = openCongaWithTheSambaLoopPlaying()
        // A position above 0 proves the samba loop is really advancing before the switch.
        awaitMain { vm.mediaPlayerState.currentPosition > 0 }

        BackendStub.down = true
        // With the backend down, the baião download cannot succeed.
        vm.selectLoop(Loop("loop-baiao", "Baião", "", "${BackendStub.baseUrl}/r2/files/loops/baiao.wav"))
        awaitMain { vm.mediaPlayerState.error != null }
        // About half a second of wall time passes while the main looper runs, so a loop still
        // playing would have moved the position off 0.
        val later = System.currentTimeMillis() + 500
        awaitMain { System.currentTimeMillis() > later }

        // Nothing plays on behind the error: the samba loop no longer moves the position.
        assertEquals(0L, vm.mediaPlayerState.currentPosition)
    }
}
