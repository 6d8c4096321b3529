/*
 * Builds EditKitViewModel the way EditKitScreen does, through EditKitViewModelFactory with a
 * KitEditorRepositoryImpl, and drives it directly. Tests add and edit pads, set preset images and
 * sounds, and launch completeEditing in the view model's own scope. Results are read from the view
 * model's state flows and from BackendStub's rows. The cases cover the new-kit info dialog,
 * repeated Complete taps, loading and saving an existing kit, pad validation, a failed save and
 * refused sounds. A ViewModelStore owned by the test holds every view model; after each test it is
 * cleared, BackendStub.down is reset and Compose state is settled.
 */
package com.belnonia.instrument.features.create.edit

import android.app.Application
import android.media.MediaFormat
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.remote.dto.KitDto
import com.belnonia.instrument.core.remote.dto.KitPadDto
import com.belnonia.instrument.core.remote.dto.PadDto
import com.belnonia.instrument.features.auth.ANA
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.features.create.FileUploadManager
import com.belnonia.instrument.features.create.KitEditorRepositoryImpl
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.rows
import com.belnonia.instrument.settleComposeState
import com.belnonia.instrument.testConfig
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import stubs.backend.BackendStub

/** The kit editor's view model, as EditKitScreen builds it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditKitViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val config = testConfig()
    /**
     * Clearing this store in clear() clears every view model created here, which also cancels each
     * viewModelScope and any save still running in it.
     */
    private val viewModels = ViewModelStore()

    @Before
    fun backend() {
        freshBackend(context)
        signInAs("ana@example.com")
    }

    @After
    fun clear() {
        // Reset after every test, so an outage set by one test ends with that test.
        BackendStub.down = false
        viewModels.clear()
        settleComposeState()
    }

    private fun editor(kitId: String?): EditKitViewModel {
        val repository = KitEditorRepositoryImpl(config, FileUploadManager(context, config), ANA)
        // A fresh System.nanoTime key for each call, so a second editor in the same test gets a
        // new view model instead of the one already stored.
        return ViewModelProvider(viewModels, EditKitViewModelFactory(repository, kitId))["${System.nanoTime()}", EditKitViewModel::class.java]
    }

    /** The header's Complete, as the screen runs it. */
    private fun complete(vm: EditKitViewModel) {
        // Launched rather than awaited, so the test goes on while the save suspends, for example
        // on the kit info dialog.
        vm.viewModelScope.launch { vm.completeEditing(context, 360, 640) }
    }

    private fun presets(vm: EditKitViewModel): KitPresets {
        // Presets load by themselves after construction; this waits for them and then takes the
        // conga kit's set, failing if that set is absent.
        awaitMain { vm.presets.value.isNotEmpty() }
        return vm.presets.value.first { it.kitId == "kit-conga" }
    }

    /**
     * A new kit with one edited pad must stop at the info dialog before saving. It must then write
     * the kit, its cover at covers/<id>.png, the pad link with position, size and rotation, and
     * the pad's image and sound.
     */
    @Test
    fun aNewKitIsNamedThenSavedWithItsCoverPadsAndLayout() {
        val vm = editor(null)
        assertEquals(EditKitUiState.Success, vm.uiState.value)
        val conga = presets(vm)
        vm.addPad()
        val pad = vm.pads.value.single()
        vm.updatePadPosition(pad.id, 25f, 40f)
        vm.updatePadSize(pad.id, 30f)
        vm.updatePadRotation(pad.id, 15f)
        vm.setPresetImageForPad(pad.id, conga.images[0].imageUrl)
        vm.setPresetSoundForPad(pad.id, conga.sounds[0].soundUrl)

        // A new kit's first save asks for its name and description first.
        complete(vm)
        awaitMain { vm.shouldShowKitInfoDialog.value }
        // Nothing is being saved while the dialog waits for the kit's name.
        assertFalse(vm.isSaving.value)
        vm.updateKitInfo("Baião", "Zabumba e triângulo")
        vm.dismissKitInfoDialogAndProceed()
        awaitMain(30_000) { vm.saveSuccessEvent.value }

        val kit = rows<KitDto>("kits", "profile_id", ANA).single { it.name == "Baião" }
        assertEquals("Zabumba e triângulo", kit.description)
        assertEquals("${BackendStub.baseUrl}/r2/files/images/covers/${kit.id}.png", kit.coverUrl)
        val cover = URL(kit.coverUrl).openConnection() as HttpURLConnection
        assertEquals(200, cover.responseCode)
        assertTrue(cover.inputStream.readBytes().isNotEmpty())
        val link = rows<KitPadDto>("kit_pad", "kit_id", kit.id).single()
        // The floats set on the view model come back as doubles on the stored link: 25, 40, 30 and
        // 15.
        assertEquals(listOf(pad.id, 25.0, 40.0, 30.0, 15.0), listOf(link.padId, link.posX, link.posY, link.width, link.rotation))
        val saved = rows<PadDto>("pads", "id", pad.id).single()
        assertEquals(conga.images[0].imageUrl to conga.sounds[0].soundUrl, saved.imageUrl to saved.soundUrl)
    }

    /**
     * Pressing Complete again right after the info dialog proceeds must still leave exactly one
     * kit with that name.
     */
    @Test
    fun completeTappedTwiceOnANewKitSavesOneKit() {
        val vm = editor(null)
        val conga = presets(vm)
        vm.addPad()
        val pad = vm.pads.value.single()
        vm.setPresetImageForPad(pad.id, conga.images[0].imageUrl)
        vm.setPresetSoundForPad(pad.id, conga.sounds[0].soundUrl)
        complete(vm)
        awaitMain { vm.shouldShowKitInfoDialog.value }
        vm.updateKitInfo("Baião", "Zabumba e triângulo")

        vm.dismissKitInfoDialogAndProceed()
        complete(vm)
        awaitMain(30_000) { vm.saveSuccessEvent.value }
        // Also waits for saving to end, so that a second save, if one started, has finished before
        // the rows are counted.
        awaitMain(30_000) { !vm.isSaving.value }

        assertEquals(1, rows<KitDto>("kits", "profile_id", ANA).count { it.name == "Baião" })
    }

    /**
     * An unknown id ends in an Error state with the not-found message. The seeded kit loads its
     * info, background and four pads, and saving a moved pad skips the info dialog and updates
     * that pad's link.
     */
    @Test
    fun anExistingKitLoadsAndSavesItsNewLayoutWithoutAskingForItsInfo() {
        assertEquals(EditKitUiState.Error("Kit não encontrado"), editor("no-such-kit").also { vm ->
            awaitMain { vm.uiState.value != EditKitUiState.Loading }
        }.uiState.value)

        val vm = editor("kit-ana-groove")
        awaitMain { vm.uiState.value == EditKitUiState.Success }
        assertEquals("Groove da Ana" to "Kit criado e publicado pela Ana", vm.kitInfoState.value)
        assertEquals("${BackendStub.baseUrl}/r2/files/kits/groove/background.png", vm.kitBackgroundUrl.value)
        assertEquals(4, vm.pads.value.size)
        val moved = vm.pads.value.first()
        vm.updatePadPosition(moved.id, 70f, 80f)

        complete(vm)
        awaitMain(30_000) { vm.saveSuccessEvent.value }

        assertFalse(vm.shouldShowKitInfoDialog.value)
        val links = rows<KitPadDto>("kit_pad", "kit_id", "kit-ana-groove")
        // There are still four links after the save, one for each pad.
        assertEquals(4, links.size)
        assertEquals(70.0 to 80.0, links.single { it.padId == moved.id }.let { it.posX to it.posY })
        assertEquals("${BackendStub.baseUrl}/r2/files/images/covers/kit-ana-groove.png", rows<KitDto>("kits", "id", "kit-ana-groove").single().coverUrl)
    }

    /**
     * The first pad lacks only a sound, and the second lacks both an image and a sound. The
     * PadValidationError flags read as image missing, then sound missing, which matches the
     * messages.
     */
    @Test
    fun everyPadNeedsAnImageAndASoundAndEachFixIsCheckedAtOnce() {
        val vm = editor(null)
        vm.addPad()
        vm.addPad()
        val (first, second) = vm.pads.value
        vm.setPresetImageForPad(first.id, "http://example.com/a.png")
        // A single space is set as the image URL, and it must count as missing.
        vm.setPresetImageForPad(second.id, " ")

        complete(vm)
        awaitMain { vm.validationErrors.value.isNotEmpty() }

        assertEquals(
            listOf(PadValidationError(first.id, "Pad 1", false, true), PadValidationError(second.id, "Pad 2", true, true)),
            vm.validationErrors.value,
        )
        assertEquals(listOf("Falta som", "Falta imagem e som"), vm.validationErrors.value.map { it.getErrorMessage() })
        assertFalse(vm.isSaving.value)
        assertFalse(vm.shouldShowKitInfoDialog.value)

        vm.setPresetSoundForPad(first.id, "http://example.com/a.wav")
        vm.setPresetSoundForPad(second.id, "http://example.com/b.wav")
        // invalidPads updates as each sound is set, without another Complete; only the second pad
        // remains, since it still lacks an image.
        assertEquals(setOf(second.id), vm.invalidPads.value.keys)
        assertEquals("Falta imagem", vm.invalidPads.value.getValue(second.id).getErrorMessage())
        vm.clearValidationErrors()
        assertEquals(emptyList<PadValidationError>(), vm.validationErrors.value)

        // With the last pad gone the kit passes, and being new, asks for its info.
        vm.selectPad(second.id)
        // Deleting the selected invalid pad leaves one complete pad, so Complete now reaches the
        // info dialog.
        vm.deleteSelectedPad()
        complete(vm)
        awaitMain { vm.shouldShowKitInfoDialog.value }
    }

    /**
     * With BackendStub.down set, saving the loaded kit must end in an Error state whose message
     * starts with the completion error text. Saving must be off, no success event raised and all
     * four pads kept in memory.
     */
    @Test
    fun aSaveThatFailsShowsItsErrorAndKeepsTheEdits() {
        val vm = editor("kit-ana-groove")
        awaitMain { vm.uiState.value == EditKitUiState.Success }
        BackendStub.down = true

        complete(vm)
        awaitMain(30_000) { vm.uiState.value is EditKitUiState.Error }

        assertTrue((vm.uiState.value as EditKitUiState.Error).message.startsWith("Erro ao completar edição"))
        assertFalse(vm.isSaving.value)
        assertFalse(vm.saveSuccessEvent.value)
        assertEquals(4, vm.pads.value.size)
    }

    /**
     * A 31-second track exceeds the 30-second limit and a video-only file has no audio track; each
     * is refused with its own message, and the pad gets no sound.
     */
    @Test
    fun aSoundTooLongOrWithNoAudioTrackIsRefusedWithItsReason() {
        val vm = editor(null)
        vm.addPad()
        val pad = vm.pads.value.single()
        fun upload(name: String, format: MediaFormat): String? {
            val uri = Uri.parse("content://com.example.files/$name")
            // Each upload registers its own URI, so the two tracks never meet; the content is only
            // 64 bytes, and the assertions depend only on the format.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri), format, ByteArray(64))
            vm.uploadSoundAndUpdatePad(pad.id, uri)
            // Waits until the upload has finished and an error has been set.
            awaitMain { !vm.isUploadingSound.value && vm.soundUploadError.value != null }
            return vm.soundUploadError.value
        }

        val long = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1).apply { setLong(MediaFormat.KEY_DURATION, 31_000_000) }
        assertEquals("Áudio muito longo (máximo 30 segundos)", upload("long.m4a", long))
        // Clearing is needed before the second upload; otherwise the wait inside upload would pass
        // at once on the old message.
        vm.clearSoundUploadError()
        assertEquals("Formato de áudio não suportado", upload("clip.mp4", MediaFormat.createVideoFormat("video/avc", 320, 240)))
        assertNull(vm.pads.value.single().soundUrl)
    }
}
