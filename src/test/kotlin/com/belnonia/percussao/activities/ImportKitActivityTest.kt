/*
 * Drives the older kit import end to end under Robolectric: the play screen's select-kit click,
 * the kit center built from the intent that click started, then the import screen started from the
 * kit center's user tab. The import screen is handed archive bytes as if a file picker had
 * returned them, and the test then checks what lands under the app's files folder. Setup must run
 * first, because import() clicks a button on the kit center that setup creates. userKit() finds a
 * stored kit by the name written in its kit.json.
 */
package com.belnonia.percussao.activities

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.loadNativeAudioEngine
import com.belnonia.percussao.PercussaoApp
import com.belnonia.percussao.R
import com.squareup.picasso.PicassoProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The older kit import, opened from the kit center's user tab, which the play screen's select-kit button opens (for
 * result 100), each started as Android starts it.
 */
@RunWith(RobolectricTestRunner::class)
class ImportKitActivityTest {
    private val app = ApplicationProvider.getApplicationContext<PercussaoApp>()
    /**
     * Only built here; the play screen is created in setup, and the kit center stays lateinit
     * because it exists only after that screen's click.
     */
    private val instrument = Robolectric.buildActivity(InstrumentActivity::class.java, Intent(app, InstrumentActivity::class.java))
    private lateinit var kitCenter: ActivityController<KitCenterActivityV2>

    @Before
    fun openTheKitCenter() {
        // Loaded before the play screen is set up, since creating that screen loads its pads'
        // sounds into the native engine.
        loadNativeAudioEngine()
        // Registers the image library's provider by hand, so image loads on these screens have an
        // application context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        instrument.setup().get().findViewById<View>(R.id.selectKit).performClick()
        val request = shadowOf(instrument.get()).nextStartedActivityForResult
        assertEquals(100, request.requestCode)
        kitCenter = Robolectric.buildActivity(KitCenterActivityV2::class.java, request.intent).setup()
        // The user tab starts empty, so the later set comparison counts only the kits this test
        // imports.
        assertEquals(emptyList<String>(), kitCenter.get().userKitNames())
    }

    /** Stopping the play screen unloads its sounds from the native engine, which the other tests share. */
    @After
    fun stop() {
        instrument.pause().stop().destroy()
    }

    /** Presses the user tab's import button and hands the import screen [bytes] as the system's file picker would. */
    private fun import(bytes: ByteArray): ImportKitActivity {
        kitCenter.get().findViewById<View>(R.id.btnImportKit).performClick()
        // nextStartedActivity consumes the intent the import button started, so each call builds a
        // new import screen from that click.
        val screen = Robolectric.buildActivity(ImportKitActivity::class.java, shadowOf(kitCenter.get()).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.btnSelectKitFile).performClick()
        // The mime type is the same on every call, so the plain-text bytes in the invalid-file
        // test also arrive labelled as a zip.
        pick(screen, "application/zip", bytes)
        return screen
    }

    /**
     * Each pair becomes one entry, with its name as the path. use() closes the stream, which
     * writes the archive's directory, before toByteArray reads the buffer, so the bytes form a
     * complete archive.
     */
    private fun zip(vararg files: Pair<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip -> files.forEach { (name, bytes) -> zip.putNextEntry(ZipEntry(name)); zip.write(bytes) } }
    }.toByteArray()

    private fun asset(path: String) = app.assets.open(path).readBytes()

    /**
     * Every kit folder keeps its files in a megadrumkit subfolder. Folders without kit.json are
     * skipped, and single() fails when no kit, or more than one kit, carries the name.
     */
    private fun userKit(name: String) = File(app.filesDir, "kits_user").listFiles()!!.map { it.resolve("megadrumkit") }
        .single { it.resolve("kit.json").exists() && JSONObject(it.resolve("kit.json").readText()).getString("name") == name }

    @Test
    fun aKitZipAndARealdrumKitBecomeUserKitsThatTheKitCenterLists() {
        // Every file of asset kit 1, each placed under megadrumkit/ as a stored kit expects.
        val kit = app.assets.list("kits/1")!!.map { "megadrumkit/$it" to asset("kits/1/$it") }.toMutableList()
        // Only kit.json is swapped, for one holding just a name, so this import can be told apart
        // from the preset copy by name.
        kit.replaceAll { if (it.first.endsWith("kit.json")) it.first to """{"name":"Samba de roda"}""".toByteArray() else it }
        val zipped = import(zip(*kit.toTypedArray()))
        // The import runs off the main thread, and the screen finishing marks it as done.
        awaitMain { zipped.isFinishing }
        assertArrayEquals(asset("kits/1/snare.wav"), userKit("Samba de roda").resolve("snare.wav").readBytes())

        // Read from the working directory, so the test depends on being run from the project root.
        val kick = File("stubs/backend/seed/files/pads/bass.png").readBytes()
        val screen = import(zip("realdrumkit/kit.xml" to "<kit><name>Forró</name></kit>".toByteArray(), "realdrumkit/kickl.png" to kick))
        awaitMain { screen.isFinishing }
        // Renamed to this app's names, with the template's (assets kits/0) files for what the kit lacks.
        val realdrum = userKit("Forró")
        // kickl.png is stored as kick_l.png with its bytes unchanged.
        assertArrayEquals(kick, realdrum.resolve("kick_l.png").readBytes())
        // The template files can arrive after the screen finishes, so this waits for them
        // separately.
        awaitMain { realdrum.resolve("tom_3.wav").exists() && realdrum.resolve("cover.png").exists() }
        assertArrayEquals(asset("kits/0/tom_3.wav"), realdrum.resolve("tom_3.wav").readBytes())
        assertArrayEquals(asset("kits/0/cover.png"), realdrum.resolve("cover.png").readBytes())

        // Pausing and resuming makes the kit center read its user kits again.
        kitCenter.pause().resume()
        assertEquals(setOf("Samba de roda", "Forró"), kitCenter.get().userKitNames().toSet())
    }

    @Test
    fun aFileThatIsNoKitGetsTheInvalidKitAlert() {
        // Not an archive at all.
        val screen = import("no kit".toByteArray())
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.select_a_file_with_extension_megadrum_or_realdrum), alert.findViewById<TextView>(android.R.id.message)!!.text)
        // Confirming the alert closes the import screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitMain { screen.isFinishing }
    }
}
