/*
 * Drives EditKitActivity on a copy of preset kit 1, written from the app's assets into kits_preset
 * before the activity starts, and checks the files it writes into the user kit under kits_user.
 * Each hand-off Android would make between activities is done by hand. The helpers press a card of
 * the pad preview, take the intent the editor started for a result, build that selection activity,
 * and deliver its result back with receiveResult. File checks run inside awaitMain conditions,
 * since a file may not be complete when the click returns.
 */
package com.belnonia.percussao.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.percussao.PercussaoApp
import com.belnonia.percussao.R
import com.belnonia.percussao.views.Pad
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.backend.BackendStub

/**
 * The older kit editor, opened on the preset kit 1 as KitAdapter's edit button opens it (the button is always hidden),
 * with the preset kits where InstrumentActivity copies them from the assets.
 */
@RunWith(RobolectricTestRunner::class)
class EditKitActivityTest {
    private val app = ApplicationProvider.getApplicationContext<PercussaoApp>()
    /**
     * These are seed pad files read relative to the working directory. The tests pick them as
     * device files and compare the kit's copies byte for byte.
     */
    private val png = File("stubs/backend/seed/files/pads/conga-high.png").readBytes()
    private val wav = File("stubs/backend/seed/files/pads/conga-high.wav").readBytes()
    private lateinit var editor: EditKitActivity
    private lateinit var kit: File

    @Before
    fun openThePresetKit() {
        BackendStub.ensureStarted()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Every asset file under kits/1 is copied into preset_kit_1/megadrumkit, matching the
        // editingKitPath extra below.
        val preset = File(app.filesDir, "kits_preset/preset_kit_1/megadrumkit").apply { mkdirs() }
        app.assets.list("kits/1")!!.forEach { File(preset, it).writeBytes(app.assets.open("kits/1/$it").readBytes()) }
        // The version index extra is put explicitly as a null String, so the extra exists with a
        // null value.
        val intent = Intent(app, EditKitActivity::class.java).putExtra("editingKitPath", "preset_kit_1")
            .putExtra("editingKitType", "PRESET").putExtra("editingKitName", "Kit 1")
            .putExtra("editingKitVersionIndexJson", null as String?)
        editor = Robolectric.buildActivity(EditKitActivity::class.java, intent).setup().get()
        // Opening the preset must yield exactly one folder in kits_user; single() fails on none or
        // on several. Its megadrumkit subfolder is where every later assertion reads files.
        kit = File(app.filesDir, "kits_user").listFiles()!!.single().resolve("megadrumkit")
    }

    /**
     * Looks through the whole window, dialogs excluded, for the one Button whose text is the given
     * string resource, and fails on none or duplicates.
     */
    private fun button(text: Int) =
        (editor.window.decorView as ViewGroup).descendants.filterIsInstance<Button>().single { it.text == app.getString(text) }

    /**
     * Pads are taken only from the edit container, including the hidden ones of the other hand's
     * layout.
     */
    private fun pads() = editor.findViewById<ViewGroup>(R.id.containerCreateEdit).descendants.filterIsInstance<Pad>()

    /** Taps the snare pad, which opens its preview dialog, and gives that dialog's view. */
    private fun previewSnare(): View {
        // A lone ACTION_DOWN at (1, 1) with no ACTION_UP is what opens the preview here.
        pads().single { it.padName == "snare" }.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // The latest dialog must be an AlertDialog; its decor view is where the preview's cards
        // are found.
        return (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView
    }

    /** Presses [card] of the pad preview and starts the selection screen it asks for, as Android would. */
    @Suppress("UNCHECKED_CAST")
    private fun selection(preview: View, card: Int): Pair<Intent, Activity> {
        preview.findViewById<View>(card).performClick()
        // The intent is taken off the shadow's queue of started activities, so each call consumes
        // the next request.
        val intent = shadowOf(editor).nextStartedActivityForResult.intent
        // The target class comes from the intent's component, so the same helper serves both the
        // image and the sound screens.
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return intent to Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Presses the sound card of [preview] and starts the sound selection screen it asks for, once its list is shown. */
    private fun soundSelection(preview: View): Pair<ActivityController<PadSoundSelection>, RecyclerView> {
        preview.findViewById<View>(R.id.cvSelectPadSound).performClick()
        val screen = Robolectric.buildActivity(PadSoundSelection::class.java, shadowOf(editor).nextStartedActivityForResult.intent).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.rvPadSoundSelection)
        // This waits for more than two rows, because callers use the rows at positions 1 and 2.
        awaitMain { list.childCount > 2 }
        return screen to list
    }

    /** Whether the file is there and holds [bytes] (files being replaced are deleted first). */
    private fun File.holds(bytes: ByteArray) = exists() && readBytes().contentEquals(bytes)

    @Test
    fun aPresetKitIsCopiedNamedGivenPadsFromTheRepositoryAndABackgroundAndListedWithItsCover() {
        // The latest dialog at this point is the rename dialog the editor shows after opening the
        // preset.
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        (rename.window!!.decorView as ViewGroup).descendants.filterIsInstance<EditText>().single().setText("Meu kit")
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // kit.json holds the typed name, and the asset sound was copied byte for byte into the
        // user kit.
        assertEquals("Meu kit", JSONObject(File(kit, "kit.json").readText()).getString("name"))
        assertArrayEquals(app.assets.open("kits/1/tom_1.wav").readBytes(), File(kit, "tom_1.wav").readBytes())

        // The pad's image and sound, chosen from the pads repository, are downloaded into the kit.
        val preview = previewSnare()
        for ((card, extra) in listOf(R.id.cvSelectPadImage to "padImageURL", R.id.cvSelectPadSound to "padSoundURL")) {
            val (intent, screen) = selection(preview, card)
            val list = (screen.window.decorView as ViewGroup).descendants.filterIsInstance<RecyclerView>().single()
            awaitMain { list.childCount > 1 }
            // Row 1 is used. Where it has a select button, that button is pressed; otherwise the
            // row itself is clicked.
            list.getChildAt(1).let { it.findViewById<View>(R.id.btnSelectPadSound) ?: it }.performClick()
            val url = shadowOf(screen).resultIntent.getStringExtra(extra)!!
            // The selection screen's result code and intent are delivered to the editor, as
            // Android would on return.
            shadowOf(editor).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
            // The kit file is the pad name plus the URL's extension; for example, a URL ending in
            // conga-high.wav gives snare.wav.
            val file = File(kit, "snare." + url.substringAfterLast('.'))
            // The kit's file is compared with the bytes served at the same URL.
            awaitMain { file.holds(URL(url).readBytes()) }
        }

        // Left-handed: the left-handed layout's pads show in place of the right-handed ones.
        button(R.string.left_handed_mode).performClick()
        // Every pad must be visible exactly when its leftHanded value is not 1.
        assertTrue(pads().all { (it.visibility == View.VISIBLE) == (it.leftHanded != 1) })

        button(R.string.kit_background).performClick()
        pick(editor, "image/png", png)
        awaitMain { File(kit, "background.png").holds(png) }

        // The cover is read before Complete so the check after it can show the cover was
        // rewritten.
        val cover = File(kit, "cover.png").readBytes()
        button(R.string.complete).performClick()
        assertTrue(editor.isFinishing)
        assertFalse(File(kit, "cover.png").readBytes().contentEquals(cover))

        val kitCenter = Robolectric.buildActivity(KitCenterActivityV2::class.java, Intent(app, KitCenterActivityV2::class.java)).setup().get()
        // A fresh kit center lists only the renamed kit, so the copy is the one user kit.
        assertEquals(listOf("Meu kit"), kitCenter.userKitNames())
    }

    @Test
    fun aPadsImageAndSoundAreAlsoUploadedFromFilesOfTheDevice() {
        val preview = previewSnare()
        // The selection screens' upload buttons; a WAV picked as audio/wav is kept as it is.
        for ((card, type) in listOf(R.id.cvSelectPadImage to "image/png", R.id.cvSelectPadSound to "audio/wav")) {
            val screen = selection(preview, card).second
            // The sound screen's upload button is fabUploadCustomSound and the image screen's is
            // fabUploadCustomImage.
            screen.findViewById<View>(if (type == "audio/wav") R.id.fabUploadCustomSound else R.id.fabUploadCustomImage).performClick()
            pick(screen, type, if (type == "audio/wav") wav else png)
            // Each selection screen finishes once its file is picked, without a separate confirm.
            assertTrue(screen.isFinishing)
        }
        // The kit files are byte for byte the picked ones, the WAV included.
        assertArrayEquals(png, File(kit, "snare.png").readBytes())
        assertArrayEquals(wav, File(kit, "snare.wav").readBytes())

        // A long press on either card of the preview picks the file itself.
        val otherPng = File("stubs/backend/seed/files/pads/conga-low.png").readBytes()
        val otherWav = File("stubs/backend/seed/files/pads/conga-low.wav").readBytes()
        preview.findViewById<View>(R.id.cvSelectPadImage).performLongClick()
        pick(editor, "image/png", otherPng)
        preview.findViewById<View>(R.id.cvSelectPadSound).performLongClick()
        // The sound is picked as audio/x-wav here, a different WAV type from the upload above.
        pick(editor, "audio/x-wav", otherWav)
        // Both replaced files and the visible preview must hold together before the wait ends.
        awaitMain {
            File(kit, "snare.png").holds(otherPng) && File(kit, "snare.wav").holds(otherWav) &&
                preview.findViewById<View>(R.id.padPreview).visibility == View.VISIBLE
        }
    }

    @Test
    fun theImageListStaysUsableWhenTheUploadPickerIsCancelled() {
        val screen = selection(previewSnare(), R.id.cvSelectPadImage).second
        val list = screen.findViewById<RecyclerView>(R.id.rvPadImageSelection)
        awaitMain { list.childCount > 1 }
        val upload = screen.findViewById<View>(R.id.fabUploadCustomImage)
        upload.performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult
        // The upload's picker is answered with RESULT_CANCELED and no data; the list, the button
        // and the spinner must fall back to their idle look.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.VISIBLE, upload.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.progressPadImageSelection).visibility)
    }

    @Test
    fun aPreviewedPadSoundStopsAndItsPlayerIsReleasedWhenASoundIsSelectedOrTheScreenIsLeft() {
        // MediaInfo(2000, 0) gives a 2000 ms duration and no preparation delay, so playback can
        // start once the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every player created from here on is collected, so the END check covers all of them.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        val preview = previewSnare()
        // The first pass ends by selecting row 2 and the second by tearing the screen down. Each
        // must leave every player created so far in END.
        for (select in listOf(true, false)) {
            val (screen, list) = soundSelection(preview)
            list.getChildAt(1).findViewById<View>(R.id.ibPlayPadSound).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Only the last player created must be playing when the row's play button has been
            // handled.
            assertTrue(players.last().isReallyPlaying)
            if (select) list.getChildAt(2).findViewById<View>(R.id.btnSelectPadSound).performClick()
            else screen.pause().stop().destroy()
            assertTrue(players.all { it.state == ShadowMediaPlayer.State.END })
        }
    }

    @Test
    fun aSoundRowStillPreparingWhenAnotherRowIsPlayedShowsItsPlayButtonAgain() {
        // With a 500 ms preparation delay, the first row is still preparing when the second is
        // pressed. Idling one second then lets both settle.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 500) }
        val rows = soundSelection(previewSnare()).second.let { list -> listOf(list.getChildAt(1), list.getChildAt(2)) }
        rows.forEach { it.findViewById<View>(R.id.ibPlayPadSound).performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Each row must end with its play button shown and its progress spinner gone.
        for (row in rows) {
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ibPlayPadSound).visibility)
            assertEquals(View.GONE, row.findViewById<View>(R.id.progressSelectPadSound).visibility)
        }
    }
}
