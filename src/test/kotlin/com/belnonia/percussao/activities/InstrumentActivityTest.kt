/*
 * Exercises the older play screen through its views. Pads are the Pad children of the instrument
 * container, played with raw touch events, and checked through the native engine's per-slot gain
 * and padSounding, keyed by each pad's index in container order. The playScreen rule starts the
 * activity for each test, and tests hand back results as the songs screen or kit center would.
 * Song playback advances the main looper by fixed virtual durations, so the progress readings
 * follow that virtual time, while the recording's note timing uses real elapsed time. Preferences
 * are read to check left-handed mode, and written before start to force a missing kit.
 */
package com.belnonia.percussao.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.loadNativeAudioEngine
import com.belnonia.instrument.padSounding
import com.belnonia.percussao.PercussaoApp
import com.belnonia.percussao.R
import com.belnonia.percussao.models.Kit
import com.belnonia.percussao.other.InstrumentPlayer
import com.belnonia.percussao.other.KitType
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.views.Pad
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The older play screen, started as Android starts it (by an explicit intent), unpaid. */
@RunWith(RobolectricTestRunner::class)
class InstrumentActivityTest {
    private val app = ApplicationProvider.getApplicationContext<PercussaoApp>()
    /**
     * The same preferences file the app keeps its settings in; a value must be written before
     * playScreen.start() for the screen to see it.
     */
    private val prefs = app.getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE)

    @get:Rule
    val playScreen = PlayScreen()

    /**
     * Only Pad children are kept, which is why a test compares the count with the container's
     * child count to show nothing else is in it.
     */
    private fun pads(activity: Activity) =
        activity.findViewById<ViewGroup>(R.id.instrumentContainer).children.filterIsInstance<Pad>().toList()

    /**
     * A tap is a DOWN then an UP at the view's origin, both stamped at time zero, dispatched so
     * the pad's own touch handling runs rather than a click listener.
     */
    private fun tap(view: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 0f, 0))
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun itShowsTheDefaultKitsPadsWithTheirImagesAndSounds() {
        loadNativeAudioEngine()
        val engine = InstrumentPlayer()
        // Clears sounds left by an earlier test, so the gain checks after start count only what
        // this screen loads.
        engine.unloadWavAssets()
        assertFalse(PremiumUser.isPremium(app))

        val activity = playScreen.start()

        // The preset kits are copied from the assets.
        listOf("0", "1").forEach { kit ->
            val copied = File(app.filesDir, "kits_preset/preset_kit_$kit/${app.getString(R.string.kit_subfolder)}")
            // Each file of asset kit 0 and kit 1 must exist as a file in its preset folder.
            assertTrue(app.assets.list("kits/$kit")!!.all { File(copied, it).isFile })
        }
        val container = activity.findViewById<ViewGroup>(R.id.instrumentContainer)
        val pads = pads(activity)
        val shown = pads.filter { it.visibility == View.VISIBLE }
        assertEquals(container.childCount, pads.size)
        assertTrue(shown.isNotEmpty())
        // Right-handed: the left-handed layout's pads are hidden.
        assertTrue(shown.none { it.leftHanded == 2 })
        assertTrue(container.background != null)
        // Images load asynchronously, so this waits until every shown pad has one.
        awaitMain { shown.all { it.drawable != null } }
        // Every pad's sound is loaded into the native engine (a loaded sound has gain 1), and no more.
        assertTrue((0 until pads.size).all { engine.getGain(it) == 1f })
        assertEquals(0f, engine.getGain(pads.size))
    }

    @Test
    fun tapsPlayThePadsTheClosedHiHatChokesTheOpenOneAndTheLeftHandedToggleSwapsThePads() {
        val activity = playScreen.start()
        val pads = pads(activity)
        // Each name appears in both layouts, so single() picks the one visible copy and fails if
        // both or neither are shown.
        fun shown(name: String) = pads.single { it.padName == name && it.visibility == View.VISIBLE }
        fun sounding(pad: Pad) = padSounding(pads.indexOf(pad))

        listOf("snare", "open_hh").map(::shown).forEach(::tap)
        assertTrue(sounding(shown("snare")) && sounding(shown("open_hh")))
        tap(shown("close_hh"))
        // The closed hi-hat stops only the open hi-hat; the snare keeps sounding.
        assertTrue(sounding(shown("close_hh")) && sounding(shown("snare")))
        assertFalse(sounding(shown("open_hh")))

        // The toggle swaps which layout is visible and saves the choice under left_handed_mode.
        click(activity, R.id.ibLeftHandedMode)
        assertTrue(pads.filter { it.leftHanded == 2 }.all { it.visibility == View.VISIBLE })
        assertTrue(pads.filter { it.leftHanded == 1 }.all { it.visibility == View.GONE })
        assertTrue(prefs.getBoolean("left_handed_mode", false))
        // The left-handed closed hi-hat chokes the left-handed open one.
        tap(shown("open_hh"))
        tap(shown("close_hh"))
        assertFalse(sounding(shown("open_hh")))
    }

    @Test
    fun theHeaderSeeksPausesAndLeavesThePlayingSongAndRecordsOverIt() {
        val activity = playScreen.start()
        // Idling this looper advances virtual time, which drives the fake player's position.
        val main = shadowOf(Looper.getMainLooper())
        // A song of the user's, handed back as the songs screen returns a music file. Robolectric's MediaPlayer
        // decodes nothing: it plays a song for the duration it is told.
        val song = File(app.cacheDir, "song.wav").apply { File("stubs/backend/seed/files/pads/bass.wav").copyTo(this) }
        // A 60 s song, so each second is about 1.7 %. Starting at 1 s after playSong, forward 10 s
        // plus 1 s gives 12 s, or 20 %. Back 10 s plus 1 s gives 3 s, or 5 %. Pausing holds 5 %,
        // and playing on for 6 s gives 9 s, or 15 %.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(song)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        fun playSong() {
            click(activity, R.id.ibPlaySong)
            val request = shadowOf(activity).nextStartedActivityForResult
            // The songs screen is started for request code 200.
            assertEquals(SongsActivityV2::class.java.name to 200, request.intent.component?.className to request.requestCode)
            // The result carries the file's URI as a string and its type under these keys; the
            // loop test below differs only in the type.
            val result = Intent().putExtra("musicURI", Uri.fromFile(song).toString()).putExtra("songFileType", "songFileTypeMusic")
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
            main.idleFor(Duration.ofSeconds(1))
        }
        fun header(id: Int) = activity.findViewById<View>(id).visibility
        // The played part of the song, in percent, as its progress bar shows it [seconds] after a click on [id].
        fun playedAfter(id: Int, seconds: Long): Float {
            click(activity, id)
            main.idleFor(Duration.ofSeconds(seconds))
            // The bar's weight is the played part in percent, and the assertions allow 1 point of
            // error.
            return (activity.findViewById<View>(R.id.llProgressCurrentSong).layoutParams as LinearLayout.LayoutParams).weight
        }

        playSong()
        assertEquals(View.VISIBLE, header(R.id.headerPlayer))
        assertEquals(20f, playedAfter(R.id.ibForward10Sec, 1), 1f)
        assertEquals(5f, playedAfter(R.id.ibBackward10Sec, 1), 1f)
        // Paused, then played on.
        assertEquals(5f, playedAfter(R.id.ibPlayPauseRecordOnly, 6), 1f)
        assertEquals(15f, playedAfter(R.id.ibPlayPauseRecordOnly, 6), 1f)
        // Leaving record-only mode stops the song.
        assertEquals(15f, playedAfter(R.id.exitRecordOnlyMode, 6), 1f)
        assertEquals(View.VISIBLE, header(R.id.headerDefault))
        assertEquals(View.GONE, header(R.id.headerRecordOnly))

        // A recording over the song: its notes land in its folder, and stopping it stops the song.
        playSong()
        // In record-only mode this button starts a recording, and the second click on it below
        // stops it.
        click(activity, R.id.ibRecordOnlyToggle)
        val pads = pads(activity).filter { it.visibility == View.VISIBLE }
        tap(pads.single { it.padName == "snare" })
        // The notes are timed by the wall clock.
        Thread.sleep(250)
        tap(pads.single { it.padName == "kick_r" })
        click(activity, R.id.ibRecordOnlyToggle)
        // single() fails if a recording folder from an earlier run is still there.
        val recording = File(app.filesDir, "recordings").listFiles()!!.single { it.name.startsWith("recording-") }
        val notes = JSONArray(File(recording, "notes.json").readText()).let { n -> (0 until n.length()).map(n::getJSONObject) }
        assertEquals(listOf("snare", "kick_r"), notes.map { it.getString("sound") })
        assertEquals(0, notes[0].getInt("interval"))
        assertTrue(notes[1].getInt("interval") >= 250)
        assertEquals(View.VISIBLE, header(R.id.headerDefault))
    }

    @Test
    fun aRecordingStartedAfterALoopWasLeftCanBeStopped() {
        val activity = playScreen.start()
        // A loop, handed back as the songs screen returns one, then left through record-only mode's exit.
        val loop = File(app.cacheDir, "loop.wav").apply { File("stubs/backend/seed/files/pads/bass.wav").copyTo(this) }
        click(activity, R.id.ibPlaySong)
        val request = shadowOf(activity).nextStartedActivityForResult
        // Marked as a loop rather than a song, which is the case this test covers.
        val result = Intent().putExtra("musicURI", Uri.fromFile(loop).toString()).putExtra("songFileType", "songFileTypeLoop")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        click(activity, R.id.exitRecordOnlyMode)

        click(activity, R.id.ibRecordToggle)
        // After recording starts, the record-only toggle is shown again, so there is a button to
        // stop the recording.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ibRecordOnlyToggle).visibility)
    }

    @Test
    fun withNoKitOnDiskTheFallbacksButtonOpensTheKitCenterAndTheKitChosenThereLoads() {
        // The current kit is a user kit that is no longer on disk.
        prefs.edit().putString("current_kit", "user_kit_1").commit()
        val activity = playScreen.start()

        // With the kit missing, no pads are built.
        assertTrue(pads(activity).isEmpty())
        click(activity, R.id.ivSelectKitFallback)
        val kitCenter = shadowOf(activity).nextStartedActivityForResult
        assertEquals(KitCenterActivityV2::class.java.name to 100, kitCenter.intent.component?.className to kitCenter.requestCode)

        // The kit center hands back the preset kit.
        val chosen = Intent().putExtra("selectedKit", Kit("Kit Padrão", "preset_kit_1", KitType.PRESET))
        // Delivered as the kit center's result for request 100, which the screen loads as its new
        // kit.
        playScreen.handBack(kitCenter.intent, Activity.RESULT_OK, chosen)
        val pads = pads(activity)
        assertEquals(activity.findViewById<ViewGroup>(R.id.instrumentContainer).childCount, pads.size)
        assertTrue(pads.isNotEmpty())
        val engine = InstrumentPlayer()
        // The new kit's sounds fill exactly the slots of its pads.
        assertTrue((0 until pads.size).all { engine.getGain(it) == 1f })
        assertEquals(0f, engine.getGain(pads.size))
    }
}
