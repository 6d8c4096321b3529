/*
 * Drives SongsActivityV2 the way InstrumentActivity opens it. openSongs starts the play screen,
 * taps its play-song button, starts the songs screen from the recorded intent and selects a
 * bottom-navigation tab. handBack passes the finished screen's result back to the instrument under
 * the same request, so each test can check both screens. instrument and request are set only by
 * openSongs, which every test must call first. The tests check files under the app's filesDir,
 * toasts, preferences and the Metronome object's state.
 */
package com.belnonia.percussao.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.percussao.R
import com.belnonia.percussao.features.Metronome
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.backend.BackendStub

/** The older songs screen, opened from InstrumentActivity's play-song button as the code opens it, unpaid. */
@RunWith(RobolectricTestRunner::class)
class SongsActivityV2Test {
    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Set by openSongs; handBack and playingInRecordOnlyMode read it.
     */
    private lateinit var instrument: InstrumentActivity
    private lateinit var request: Intent
    /**
     * Read relative to the working directory when the test class is built; these bytes are
     * expected from the loop download and also serve as the picked song's content.
     */
    private val servedLoop = File("stubs/backend/seed/files/site/loops/samba/sound.mp3").readBytes()

    @get:Rule
    val playScreen = PlayScreen()

    /** Taps the play-song button (request 200), starts the intent it sent and picks [tab] as the user does. */
    private fun openSongs(tab: Int): SongsActivityV2 {
        instrument = playScreen.start()
        instrument.findViewById<View>(R.id.ibPlaySong).performClick()
        val started = shadowOf(instrument).nextStartedActivityForResult
        // handBack later replays this same request intent, so the result reaches the instrument as
        // request 200.
        assertEquals(200, started.requestCode)
        request = started.intent
        // Built from the intent the button sent, so the songs screen gets exactly the extras the
        // instrument put in it.
        val songs = Robolectric.buildActivity(SongsActivityV2::class.java, request).setup().get()
        songs.findViewById<BottomNavigationView>(R.id.bottomNavigationSongs).selectedItemId = tab
        // Idling lets the tab switch and the view setup it posts finish before any lookup.
        shadowOf(Looper.getMainLooper()).idle()
        return songs
    }

    /** The songs screen closed itself: its result goes back to InstrumentActivity. */
    private fun handBack(songs: SongsActivityV2) {
        assertTrue(songs.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(songs).resultCode)
        // receiveResult matches the request intent against the ones the instrument started for a
        // result, so the result arrives as request 200 carrying the songs screen's result intent.
        shadowOf(instrument).receiveResult(request, Activity.RESULT_OK, shadowOf(songs).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun playingInRecordOnlyMode() {
        assertEquals(View.VISIBLE, instrument.findViewById<View>(R.id.headerRecordOnly).visibility)
        assertEquals(View.GONE, instrument.findViewById<View>(R.id.headerDefault).visibility)
        val playSong = instrument.findViewById<ImageButton>(R.id.ibPlaySong)
        // createdFromResId names the drawable's resource, so the button must now show the stop
        // icon.
        assertEquals(R.drawable.ic_baseline_stop_24, shadowOf(playSong.drawable).createdFromResId)
    }

    /**
     * single fails unless exactly one bg-music-recording- file exists; listFiles gives null when
     * the directory is missing, and !! then throws.
     */
    private fun backgroundCopy() = File(app.filesDir, "recordings").listFiles()!!.single { it.name.startsWith("bg-music-recording-") }

    @Test
    fun aLoopFromTheIndexIsDownloadedUnlockedByAnAdAndPlaysInTheInstrument() {
        // The loops tab reads its index from the backend stub, which must be running and reset
        // before the screen opens.
        BackendStub.ensureStarted()
        BackendStub.reset()
        val songs = openSongs(R.id.nav_songs_loops)
        val loops = songs.findViewById<RecyclerView>(R.id.rvLoops)
        // Waits until the two loops of the index are bound as rows.
        awaitMain { loops.childCount == 2 }
        shadowOf(Looper.getMainLooper()).idle() // the rewarded ad's load
        val samba = loops.getChildAt(0)
        assertEquals("Samba", samba.findViewById<TextView>(R.id.tvLoopName).text)
        // The badge shows that this loop still needs an ad to unlock.
        assertEquals(View.VISIBLE, samba.findViewById<View>(R.id.adBadge).visibility)

        samba.performClick()
        // The click runs the ad and the download, and the screen finishes itself once both are
        // done.
        awaitMain { songs.isFinishing }
        assertArrayEquals(servedLoop, File(app.filesDir, "loops/samba/sound.mp3").readBytes())
        assertEquals(app.getString(R.string.loop_unlocked), ShadowToast.getTextOfLatestToast())
        val unlocked = app.getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE).getStringSet("unlocked_loops_key", null)
        assertEquals(setOf("samba"), unlocked)
        // The download is copied as the single background recording as well as being kept under
        // loops/.
        assertArrayEquals(servedLoop, backgroundCopy().readBytes())

        handBack(songs)
        playingInRecordOnlyMode()
    }

    @Test
    fun anAudioFileFromTheSystemPickerIsCopiedAndPlaysInTheInstrument() {
        val songs = openSongs(R.id.nav_songs_library)
        val song = Uri.parse("content://com.example.music/songs/samba.mp3")
        shadowOf(app.contentResolver).registerInputStreamSupplier(song) { ByteArrayInputStream(servedLoop) }
        // MediaInfo(2000, 0) gives this URI a duration of 2000 ms and a preparation delay of 0, so
        // the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song), ShadowMediaPlayer.MediaInfo(2000, 0))

        songs.findViewById<View>(R.id.openMusicFromFiles).performClick()
        val picker = shadowOf(songs).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("audio/*", picker.type)
        // The picker's answer is delivered at once, and the copy is checked right after with no
        // idling.
        shadowOf(songs).receiveResult(picker, Activity.RESULT_OK, Intent().setData(song))
        assertArrayEquals(servedLoop, backgroundCopy().readBytes())
        // The copy keeps the picked file's .mp3 extension.
        assertTrue(backgroundCopy().name.endsWith(".mp3"))

        handBack(songs)
        playingInRecordOnlyMode()
        assertEquals(View.VISIBLE, instrument.findViewById<View>(R.id.headerPlayer).visibility)
    }

    @Test
    fun recordingsAreListedSharedDeletedAndTheChosenOneGoesBack() {
        // Two recordings as the record toggle leaves them; the newer one was mixed with a song.
        fun recording(name: String, file: String, time: Long) = File(app.filesDir, "recordings/$name").apply {
            mkdirs()
            File(this, file).writeBytes(name.toByteArray())
            // setLastModified applies to the recording's directory, because apply makes this the
            // directory; the two times are 100 s apart, so the newer one is listed first.
            setLastModified(time)
        }
        val older = recording("recording-1700000000000", "record.wav", 1_700_000_000_000)
        recording("recording-1700000100000", "record-mixed.wav", 1_700_000_100_000)
        val songs = openSongs(R.id.nav_songs_recordings)
        val list = songs.findViewById<RecyclerView>(R.id.rvRecordings)
        awaitMain { list.childCount == 2 }
        // Row 0 is the newer recording, whose record-mixed.wav gives it the mix badge; row 1 has
        // none.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.badgeRecordingWithMix).visibility)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.badgeRecordingWithMix).visibility)

        list.getChildAt(0).findViewById<View>(R.id.ibShareRecording).performClick()
        val chooser = shadowOf(songs).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The getParcelableExtra overload that takes a class exists only from API 33.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        // The stream URI uses the packageName.fileprovider authority and the path of the newer
        // recording's mixed file.
        assertEquals("content://${app.packageName}.fileprovider/recordings/recording-1700000100000/record-mixed.wav", shared.toString())

        // Row 1, the older recording, gets the delete button, confirmed through the dialog's
        // positive button.
        list.getChildAt(1).findViewById<View>(R.id.ibDeleteRecording).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitMain { list.childCount == 1 }
        assertFalse(older.exists())

        // Clicking the one row left chooses that recording and finishes the screen.
        list.getChildAt(0).performClick()
        handBack(songs)
        assertEquals(app.getString(R.string.recording_playback_disabled_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theMetronomeTakesTapTempoAndTimeSignatureAndItsStartIsBehindThePaywall() {
        val songs = openSongs(R.id.nav_songs_metronome)
        val bpm = songs.findViewById<NumberPicker>(R.id.bpmPicker)
        // Expected tempo before any tap.
        assertEquals(90, bpm.value)
        val tapTempo = songs.findViewById<View>(R.id.tapTempoButton)
        fun tap() {
            val now = SystemClock.uptimeMillis()
            tapTempo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            tapTempo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        }
        // Tap tempo measures the wall clock: 60000 / the ms between the taps.
        val first = System.currentTimeMillis()
        tap()
        val afterFirst = System.currentTimeMillis()
        Thread.sleep(500)
        val beforeSecond = System.currentTimeMillis()
        tap()
        // The bounds bracket the true gap between the taps: for example, a 500 ms sleep gives an
        // upper bound of 60000 / 500 = 120, and a 510 ms total span gives a lower bound of 60000 /
        // 510 = 117 with integer division.
        assertTrue(bpm.value in 60000 / (System.currentTimeMillis() - first)..60000 / (beforeSecond - afterFirst))
        songs.findViewById<View>(R.id.cvTimeSignature3).performClick()
        // Clicking the three-beat card sets the shared Metronome object's signature size to 3.
        assertEquals(3, Metronome.timeSignatureSize)

        assertEquals(View.VISIBLE, songs.findViewById<View>(R.id.lockOptionMetronome).visibility)
        songs.findViewById<View>(R.id.startMetronome).performClick()
        assertEquals(BuyPremiumActivity::class.java.name, shadowOf(songs).nextStartedActivity.component?.className)
        // While unpaid, the start button opens the paywall and the metronome stays stopped.
        assertFalse(Metronome.isPlaying)
    }

    @Test
    fun twoFingersTogetherOnTapTempoSetTheFastestTempo() {
        val songs = openSongs(R.id.nav_songs_metronome)
        val bpm = songs.findViewById<NumberPicker>(R.id.bpmPicker)
        val tapTempo = songs.findViewById<View>(R.id.tapTempoButton)
        // Both fingers land at once, a few times over: taps in the same millisecond
        repeat(10) {
            // All four events of each repetition share one uptime, so the taps are 0 ms apart and
            // 60000 / ms has no finite value.
            val now = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP)) {
                tapTempo.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0f, 0f, 0))
            }
        }
        // Such taps are expected to leave the picker at 800.
        assertEquals(800, bpm.value)
    }
}
