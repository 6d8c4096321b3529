/*
 * Exercises RecordingEngine and EventPlaybackEngine under Robolectric, where time moves only when
 * the test advances ShadowSystemClock, so hit timestamps and durations come out exact. The first
 * two tests run start, record, then stop or cancel, and check the project that stopRecording
 * builds: any background track comes before the recording track, and event times count from the
 * start. The third test builds a project by hand and plays it against a cached loop file that
 * ShadowMediaPlayer knows. It checks that seeking to the last hit ends playback and releases the
 * loop's player.
 */
package com.belnonia.instrument.features.play.recordings

import android.app.Application
import android.media.MediaPlayer
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.play.Music
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordingEngineTest {
    /**
     * JUnit builds a new test instance for each test, so every test starts with an engine that is
     * not recording.
     */
    private val engine = RecordingEngine()
    /**
     * Its audioUrl is copied into the loop track, and in the last test its hashCode names the
     * cache file prepared for it.
     */
    private val loop = Loop("loop-samba", "Samba", "", "http://127.0.0.1/loops/samba.wav")

    /**
     * The engine's elapsed time follows this clock: 1250 + 750 + 500 ms reads back as 2.5 s.
     */
    private fun advance(ms: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(ms))

    @Test
    fun hitsAreTimedFromTheStartAndTheBackgroundTrackStartsWhereThePlayerWas() {
        engine.recordEvent("pad_1") // before the start: dropped
        engine.startRecording("kit-conga", "DEFAULT", trackOffsetSeconds = 2.5)
        advance(1250)
        // Lands at 1.25 s after the start.
        engine.recordEvent("pad_1")
        advance(750)
        // Lands at 1.25 + 0.75 = 2.0 s, with velocity 0.5.
        engine.recordEvent("pad_3", 0.5f)
        advance(500)
        // The elapsed time happens to equal the 2.5 s track offset, but it comes from the clock
        // and not from the offset.
        assertEquals(2.5, engine.getCurrentRecordingTime(), 1e-9)

        // Passing a backgroundLoop puts a LOOP track ahead of the recording track.
        val project = engine.stopRecording("Jam", backgroundLoop = loop)!!

        assertEquals(listOf(TrackType.LOOP, TrackType.RECORDING), project.tracks.map { it.type })
        val session = project.getPrimaryRecordingSession()!!
        // The hit made before startRecording is absent, and times are relative to the start.
        assertEquals(listOf("pad_1" to 1.25, "pad_3" to 2.0), session.events.map { it.instrumentId to it.timestamp })
        assertEquals(0.5f, session.events[1].velocity)
        assertEquals(2.5, session.durationSeconds, 1e-9)
        // Here the project's total is the single session's length.
        assertEquals(2.5, project.totalDurationSeconds, 1e-9)
        val loopTrack = project.tracks.first()
        assertEquals(loop.audioUrl, loopTrack.loopUrl)
        assertEquals(2.5, loopTrack.sourceOffsetSeconds, 1e-9)
        assertEquals("kit-conga", project.kitId)
        assertNull(engine.stopRecording()) // stopped: nothing more to stop
        // Once stopped, the time reads exactly zero.
        assertEquals(0.0, engine.getCurrentRecordingTime(), 0.0)
    }

    @Test
    fun aMusicTrackKeepsItsUriAndACancelledRecordingIsDropped() {
        engine.startRecording("kit-conga")
        engine.recordEvent("pad_2")
        // Cancelling discards the open session, so the following stop has nothing to return.
        engine.cancelRecording()
        assertNull(engine.stopRecording())

        engine.startRecording("kit-conga", trackOffsetSeconds = 1.0)
        advance(100)
        val music = Music(Uri.parse("content://media/song.ogg"), "Song")
        // Passing backgroundMusic gives a MUSIC track in front instead of a LOOP.
        val project = engine.stopRecording("Jam", backgroundMusic = music)!!

        assertEquals(listOf(TrackType.MUSIC, TrackType.RECORDING), project.tracks.map { it.type })
        assertEquals("content://media/song.ogg", project.tracks.first().musicUri)
        // No hit was recorded in this session, and the pad_2 from the cancelled one is not carried
        // over.
        assertEquals(0, project.getTotalEventCount())
    }

    @Test
    fun aProjectSoughtToItsLastHitFinishesAndReleasesItsLoopInsteadOfLoopingOn() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The one-byte content is never decoded; ShadowMediaPlayer answers for this path from the
        // media info registered next.
        val cached = File(context.cacheDir, "loops/${loop.audioUrl.hashCode()}.mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1)) }
        // The loop lasts 2000 ms with no preparation delay, far shorter than the 20.5 s session.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.absolutePath), ShadowMediaPlayer.MediaInfo(2000, 0))
        val players = mutableListOf<MediaPlayer>()
        // Collects every MediaPlayer that gets created; the list is locked both here and in the
        // checks that read it.
        ShadowMediaPlayer.setCreateListener { player, _ -> synchronized(players) { players.add(player) } }
        // The only hit is at 20.0 s, 0.5 s before the session ends.
        val session = RecordingSession("s", "Jam - Track 1", "kit-conga", createdAt = 0, durationSeconds = 20.5,
            events = listOf(RecordingEvent(20.0, "pad_1")))
        val project = RecordingProject("p", "Jam", "kit-conga", createdAt = 0, updatedAt = 0, tracks = listOf(
            TimelineTrack("l", TrackType.LOOP, "Samba", loopUrl = loop.audioUrl),
            TimelineTrack("r", TrackType.RECORDING, "Recording Track", recordingSession = session)))
        val playback = EventPlaybackEngine(context).apply { loadProject(project) }
        var finished = false
        playback.onPlaybackFinished = { finished = true }

        playback.play()
        // Waits until the loop is actually playing, so the seek happens during playback.
        awaitMain { synchronized(players) { players.any { it.isPlaying } } }
        // Seeking to the last hit leaves only the session's end to reach, which should fire
        // onPlaybackFinished.
        playback.seekTo(20.0)
        awaitMain { finished }

        assertEquals(PlaybackState.STOPPED, playback.state)
        // single() also asserts that only one player was created, and the END state means that
        // player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.single()).state)
    }
}
