/*
 * Drives the kit editor screen with Compose UI tests under Robolectric. Each test composes
 * EditKitScreen with the test config and an auth repository, then reaches the screen's view model
 * through the activity's ViewModelStore to add pads and read results. Gestures on a pad node are
 * checked as percent positions, widths and rotations on that view model, while the pad menu's
 * dialogs and sliders are driven by text and semantics actions. File pickers are answered through
 * the shadow activity's started-for-result intents. The media extractor and decoder are shadowed,
 * so a sound import yields a WAV file that BackendStub serves back.
 */
package com.belnonia.instrument.features.create.edit

import android.app.Application
import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import com.belnonia.instrument.R
import java.io.File
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import stubs.backend.BackendStub
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import androidx.lifecycle.ViewModelProvider
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.SupabaseAuthRepository
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.features.profile.UserOnboardingPreferences
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.testConfig
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The kit editor's screen: the canvas's gestures, the pad menu, and the pickers with the host's results. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditKitScreenTest {
    /**
     * The rule supplies both the Compose host and rule.activity, which serves as context, resource
     * source and view model store owner throughout.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * A single config per test instance, handed to the screen as LocalInstrumentConfig.
     */
    private val config = testConfig()

    /**
     * Runs before each test, so every editor is composed only after the backend reset, the sign-in
     * and the profile flag have all finished; runBlocking holds the thread until
     * markProfileCompleted returns.
     */
    @Before
    fun backend() {
        freshBackend(rule.activity)
        signInAs("ana@example.com")
        runBlocking { UserOnboardingPreferences(rule.activity).markProfileCompleted() }
    }

    /**
     * Composes the editor for kit kitId, or for a new kit when it is null, and returns the view
     * model that the screen created.
     */
    private fun editor(kitId: String? = null): EditKitViewModel {
        rule.setContent {
            CompositionLocalProvider(
                LocalInstrumentConfig provides config,
                LocalAuthRepository provides SupabaseAuthRepository(SupabaseClientProvider.instance),
            ) { EditKitScreen(kitId) }
        }
        // Polls for up to 10 s; runCatching turns any failure of the view model lookup into
        // another poll instead of ending the test.
        rule.waitUntil(10_000) { runCatching { viewModel() }.isSuccess }
        return viewModel()
    }

    /**
     * The store keys the view model by its class, so once the screen has created it, every call
     * returns that same instance.
     */
    private fun viewModel() = ViewModelProvider(rule.activity)[EditKitViewModel::class.java]

    /**
     * One new pad goes through tap, drag, pinch and two-finger turn in that order, and each result
     * is checked on the same pad, which the assertions expect to start at 50, 50.
     */
    @Test
    fun padsAreSelectedByTapAndMoveByDragGrowByPinchAndTurnWithTwoFingers() {
        val vm = editor()
        vm.addPad()
        rule.waitForIdle()
        // A lambda, so each call reads the pad's state after the latest gesture rather than a
        // snapshot.
        val pad = { vm.pads.value.single() }
        val node = rule.onNodeWithContentDescription("Pad 1")
        val metrics = rule.activity.resources
        // Screen size in pixels is dp times density; pad positions are percents of these sizes, so
        // pixel moves are converted with them below.
        val widthPx = metrics.configuration.screenWidthDp * metrics.displayMetrics.density
        val heightPx = metrics.configuration.screenHeightDp * metrics.displayMetrics.density

        // A tap toggles selection: the first tap selects the pad and the second clears the
        // selection back to null.
        node.performClick()
        rule.waitForIdle()
        assertEquals(pad().id, vm.selectedPadId.value)
        node.performClick()
        rule.waitForIdle()
        assertNull(vm.selectedPadId.value)

        node.performTouchInput { swipe(center, center + Offset(100f, 50f), 300) }
        rule.waitForIdle()
        // The pad follows the finger past the touch slop: right 100 px and down 50 px, less the slop.
        val dx = 100f / widthPx * 100f
        // For example, on a screen 400 px high, 50 px is 12.5 percent, so y must land between
        // 56.25 and 62.5.
        val dy = 50f / heightPx * 100f
        // The lower bounds allow for the slop taken off the start of the drag: 70 percent of the
        // move is required for x and 50 percent for the shorter y move.
        assertTrue("x ${pad().xPercent}", pad().xPercent in 50f + dx * 0.7f..50f + dx)
        assertTrue("y ${pad().yPercent}", pad().yPercent in 50f + dy * 0.5f..50f + dy)

        // The fingers start 40 px apart and end 120 px apart on a horizontal line, spreading
        // threefold without turning, so the width must land between 30 and 60 percent and the
        // rotation must stay exactly 0.
        node.performTouchInput { pinch(center - Offset(20f, 0f), center - Offset(60f, 0f), center + Offset(20f, 0f), center + Offset(60f, 0f), 300) }
        rule.waitForIdle()
        assertTrue("width ${pad().widthPercent}", pad().widthPercent in 30f..60f)
        assertEquals(0f, pad().rotation)

        // The first finger holds still while the second turns a quarter round it.
        node.performTouchInput {
            // The two fingers start 80 px apart on a level line centred on the pad.
            val pivot = center - Offset(40f, 0f)
            down(0, pivot)
            down(1, pivot + Offset(80f, 0f))
            // Ten moves of 9 degrees each carry the second finger through 90 degrees on a circle
            // of radius 80 around the pivot.
            for (step in 1..10) {
                val a = Math.toRadians(9.0 * step)
                moveTo(1, pivot + Offset((80 * cos(a)).toFloat(), (80 * sin(a)).toFloat()))
            }
            up(1)
            up(0)
        }
        rule.waitForIdle()
        // The range accepts anything from half of the 90-degree turn up to all of it.
        assertTrue("rotation ${pad().rotation}", pad().rotation in 45f..90f)
    }

    /**
     * A pad turned 90 degrees is dragged to the right on the screen; it must move along screen x
     * and not along its own turned axis, so y stays at 50 within half a percent.
     */
    @Test
    fun aTurnedPadMovesTheWayTheFingerGoes() {
        val vm = editor()
        vm.addPad()
        // The rotation is set directly on the view model and bypasses gestures, so only the drag
        // is under test.
        vm.updatePadRotation(vm.pads.value.single().id, 90f)
        rule.waitForIdle()
        val pad = { vm.pads.value.single() }
        val metrics = rule.activity.resources
        val widthPx = metrics.configuration.screenWidthDp * metrics.displayMetrics.density

        rule.onNodeWithContentDescription("Pad 1").performTouchInput { swipe(center, center + Offset(100f, 0f), 300) }
        rule.waitForIdle()
        // Right 100 px on the screen, less the touch slop, whatever way the pad is turned.
        val dx = 100f / widthPx * 100f
        assertTrue("x ${pad().xPercent}", pad().xPercent in 50f + dx * 0.7f..50f + dx)
        assertEquals(50f, pad().yPercent, 0.5f)
    }

    /** Selects the editor's only pad and opens the header's pad menu. */
    private fun openPadMenu(vm: EditKitViewModel) {
        // A pad is added only when the editor has none; single() below still fails if there is
        // more than one.
        if (vm.pads.value.isEmpty()) vm.addPad()
        vm.selectPad(vm.pads.value.single().id)
        rule.onNodeWithContentDescription(rule.activity.getString(R.string.more_options)).performClick()
        rule.waitForIdle()
    }

    /** Presses the picker's button and hands back [uri] as the system's file picker would, for [mimeType]. */
    private fun pick(button: Int, mimeType: String, uri: Uri) {
        // The press must start an activity for result; nextStartedActivityForResult takes it off
        // the shadow's queue, so each pick consumes its own request.
        rule.onNodeWithText(rule.activity.getString(button)).performClick()
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals(mimeType, request.intent.type)
        // The answer is tied to the request through its intent and carries uri as its data;
        // waitForIdle lets the screen react before the caller checks anything.
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForIdle()
    }

    /**
     * True when no node shows text; used to wait for a dialog to close or to check that it has
     * closed.
     */
    private fun gone(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /**
     * Reads a URL's whole body and throws if it can't be fetched; used to check that uploads are
     * served back.
     */
    private fun served(url: String): ByteArray = URL(url).readBytes()

    /**
     * Each picker dialog is opened from the pad menu and cancelled, and is recognised by its
     * title: the picker's name followed by the pad's name.
     */
    @Test
    fun thePadMenuOpensTheSoundAndImagePickersResizesAndDeletesThePad() {
        val vm = editor()
        openPadMenu(vm)

        rule.onNodeWithText("Add/Change Sound").performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.pad_sound) + ": Pad 1").assertExists()
        rule.onNodeWithText(rule.activity.getString(R.string.action_cancel)).performClick()
        rule.onNodeWithText("Add/Change Image").performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.pad_image) + ": Pad 1").assertExists()
        rule.onNodeWithText(rule.activity.getString(R.string.action_cancel)).performClick()

        rule.onNodeWithText("Resize Pad").performClick()
        // The resize dialog's two sliders are found by their SetProgress action; the first sets
        // the width to 50 and the second the rotation to 90, as the assertion after Apply reads
        // them.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0].performSemanticsAction(SemanticsActions.SetProgress) { it(50f) }
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[1].performSemanticsAction(SemanticsActions.SetProgress) { it(90f) }
        rule.onNodeWithText(rule.activity.getString(R.string.action_apply)).performClick()
        rule.waitForIdle()
        assertEquals(50f to 90f, vm.pads.value.single().let { it.widthPercent to it.rotation })

        // Deleting the pad leaves the editor with no pads at all.
        rule.onNodeWithText("Delete Pad").performClick()
        rule.waitForIdle()
        assertEquals(emptyList<Any>(), vm.pads.value)
    }

    /**
     * Completing with a pad that has neither an image nor a sound opens the validation dialog
     * instead of saving; dismissing it with OK closes it and leaves saveSuccessEvent false.
     */
    @Test
    fun completingWithAnIncompletePadSaysWhatItLacks() {
        val vm = editor()
        vm.addPad()
        rule.onNodeWithContentDescription("Complete Changes").performClick()
        // The dialog only appears after Complete has run its checks, so the test polls for its
        // title for up to 5 s instead of relying on a single idle wait.
        rule.waitUntil(5_000) { !gone(rule.activity.getString(R.string.pad_validation_title)) }

        // The line names the pad and both missing parts, and the dialog offers a button for each.
        rule.onNodeWithText("• Pad 1: Falta imagem e som").assertExists()
        rule.onNodeWithText(rule.activity.getString(R.string.select_image)).assertExists()
        rule.onNodeWithText(rule.activity.getString(R.string.select_sound)).assertExists()
        rule.onNodeWithText(rule.activity.getString(R.string.settings_ok)).performClick()
        rule.waitForIdle()
        assertTrue(gone(rule.activity.getString(R.string.pad_validation_title)))
        assertFalse(vm.saveSuccessEvent.value)
    }

    /**
     * One device picture becomes both the pad's image and the kit background: the pad gets a
     * numbered PNG and the background a numbered JPG, both fetchable from BackendStub.
     */
    @Test
    fun aPictureFromTheDeviceIsShrunkUploadedAndBecomesThePadsImageOrTheBackground() {
        val vm = editor()
        val photo = Uri.parse("content://com.example.photos/images/conga.png")
        // The content resolver serves the bytes of the seed PNG file for this URI, so reading the
        // picked picture reads that file.
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(photo) {
            File("stubs/backend/seed/files/pads/conga-low.png").inputStream()
        }
        openPadMenu(vm)
        rule.onNodeWithText("Add/Change Image").performClick()

        pick(R.string.choose_image, "image/*", photo)
        // Waits up to 20 s for the upload to set the pad's imageUrl.
        awaitMain(20_000) { vm.pads.value.single().imageUrl != null }

        val image = vm.pads.value.single().imageUrl!!
        // The file name is digits only, and a pad image ends in .png.
        assertTrue(image, image.matches(Regex("${BackendStub.baseUrl}/r2/files/images/\\d+\\.png")))
        assertTrue(served(image).isNotEmpty())
        // The image dialog closes on its own once the pad has its image.
        rule.waitUntil(5_000) { gone(rule.activity.getString(R.string.pad_image) + ": Pad 1") }

        // The background picker opens straight from the header button, without going through the
        // pad menu.
        rule.onNodeWithContentDescription("Change Kit Background").performClick()
        pick(R.string.choose_image, "image/*", photo)
        awaitMain(20_000) { vm.kitBackgroundUrl.value != null }
        val background = vm.kitBackgroundUrl.value!!
        // The background must end in .jpg, unlike the pad image's .png.
        assertTrue(background, background.matches(Regex("${BackendStub.baseUrl}/r2/files/images/\\d+\\.jpg")))
        assertTrue(served(background).isNotEmpty())
    }

    /**
     * A picked m4a clip passes through the shadowed extractor and decoder, comes out as a 44.1 kHz
     * WAV on BackendStub, and must leave no sound_ file in the cache directory.
     */
    @Test
    fun aSoundFileFromTheDeviceIsConvertedToWavUploadedAndItsTemporaryFileDeleted() {
        val vm = editor()
        val clip = Uri.parse("content://com.example.files/audio/clap.m4a")
        // What the device's extractor and decoder give for the file: half a second of 16-bit mono PCM at 22.05 kHz.
        val frames = 11025
        val pcm = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN)
        // Each frame is one little-endian 16-bit sample of a sine wave with amplitude 8000.
        repeat(frames) { pcm.putShort((8000 * sin(it / 10.0)).toInt().toShort()) }
        // The format declares 22050 Hz mono and a duration of 500,000 microseconds, which matches
        // the 11025 frames.
        val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 22050, 1).apply { setLong(MediaFormat.KEY_DURATION, 500_000) }
        // The track is registered under a data source built from the clip's URI, so an extractor
        // opened on that URI finds it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(rule.activity, clip), format, pcm.array())
        // The decoder copies each input buffer to its output unchanged, so the decoded PCM equals
        // the bytes given to the extractor.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
        openPadMenu(vm)
        rule.onNodeWithText("Add/Change Sound").performClick()

        pick(R.string.choose_sound, "audio/*", clip)
        awaitMain(20_000) { vm.pads.value.single().soundUrl != null }

        val sound = vm.pads.value.single().soundUrl!!
        assertTrue(sound, sound.matches(Regex("${BackendStub.baseUrl}/r2/files/sounds/\\d+\\.wav")))
        val wav = ByteBuffer.wrap(served(sound)).order(ByteOrder.LITTLE_ENDIAN)
        // The offsets follow the 44-byte WAV header: bytes 0 to 3 hold RIFF, offset 24 the sample
        // rate and offset 40 the data size in bytes.
        assertEquals("RIFF", String(wav.array(), 0, 4, Charsets.US_ASCII))
        // The 22050 Hz source is written at 44100 Hz, so its 11025 frames double to 22050 samples
        // of 2 bytes each, which gives a data size of 44100 bytes.
        assertEquals(44100, wav.getInt(24))
        assertEquals(22050 * 2, wav.getInt(40)) // resampled to 44.1 kHz: still half a second
        // No file whose name starts with sound_ may remain in cacheDir once the upload has
        // finished.
        assertEquals(emptyList<String>(), rule.activity.cacheDir.list()!!.filter { it.startsWith("sound_") })
    }

    /**
     * A 16 s clip at 22.05 kHz is under the 30-second limit and must be converted in full: 705,600
     * input bytes become 16 × 44100 × 2 = 1,411,200 data bytes.
     */
    @Test
    fun aSixteenSecondSoundAt22kHzIsKeptWhole() {
        val vm = editor()
        val clip = Uri.parse("content://com.example.files/audio/groove.m4a")
        val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 22050, 1).apply { setLong(MediaFormat.KEY_DURATION, 16_000_000) }
        // Zero bytes are enough here, since only the length of the output is checked.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(rule.activity, clip), format, ByteArray(16 * 22050 * 2))
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
        vm.addPad()
        rule.waitForIdle()

        // The upload is started directly on the view model, without the picker.
        vm.uploadSoundAndUpdatePad(vm.pads.value.single().id, clip)
        awaitMain(20_000) { vm.pads.value.single().soundUrl != null }

        val wav = ByteBuffer.wrap(served(vm.pads.value.single().soundUrl!!)).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(16 * 44100 * 2, wav.getInt(40)) // all 16 s, at 44.1 kHz
    }
}
