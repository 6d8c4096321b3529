/*
 * Checks WavExporter's output byte by byte. The file is read little-endian, the RIFF header fields
 * are checked at their fixed offsets, and sample frames are compared with the pad sounds scaled by
 * each hit's velocity. Seeded pad files are copied into the community kit's cache folder before
 * each export. The second test exports the same project long and then short, and checks that the
 * file ends with the shorter data.
 */
package com.belnonia.instrument.features.play.recordings

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WavExporterTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Relative to the test run's working directory.
     */
    private val pads = File("stubs/backend/seed/files/pads")

    /** The 16-bit mono samples of a pad sound (after its 44-byte header). */
    private fun pcm(file: File): ShortArray {
        // asShortBuffer keeps the byte buffer's little-endian order, so each pair of bytes after
        // position 44 reads as one sample.
        val data = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN).apply { position(44) }.asShortBuffer()
        return ShortArray(data.remaining()).also { data.get(it) }
    }

    @Test
    fun aCommunityKitRecordingExportsAs44kStereo16BitPcmWithEachHitAtItsTime() = runBlocking {
        // A community kit's pads are set up in cacheDir/community_kit_<id>, as pad_<n>.wav.
        val kitDir = File(context.cacheDir, "community_kit_kit-ana-groove").apply { mkdirs() }
        File(pads, "tone.wav").copyTo(File(kitDir, "pad_1.wav"), overwrite = true)
        File(pads, "slap.wav").copyTo(File(kitDir, "pad_2.wav"), overwrite = true)
        val session = RecordingSession(
            "s1", "Jam - Track 1", "kit-ana-groove", "COMMUNITY", createdAt = 0, durationSeconds = 1.0,
            events = listOf(RecordingEvent(0.5, "pad_2"), RecordingEvent(0.0, "pad_1", 0.5f)),
        )
        val project = RecordingProject(
            "0123456789ab", "My Jam", "kit-ana-groove", "COMMUNITY", createdAt = 0, updatedAt = 0,
            tracks = listOf(TimelineTrack("t1", TrackType.RECORDING, "Recording Track", recordingSession = session)),
        )

        // !! fails the test if the export returns null.
        val file = WavExporter(context).exportProjectToWav(project)!!

        // The name's space becomes an underscore, and the id's first 8 characters are appended.
        assertEquals(File(context.filesDir, "exports/My_Jam_01234567.wav"), file)
        val wav = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // A 1.0 s session is expected to give 1.1 s of audio, times 44100 frames per second.
        val frames = (1.1 * 44100).toInt()
        // Each stereo frame takes 4 bytes: 2 channels of 2 bytes each.
        val dataSize = frames * 4
        fun tag(at: Int) = String(file.readBytes(), at, 4, Charsets.US_ASCII)
        assertEquals(listOf("RIFF", "WAVE", "fmt ", "data"), listOf(tag(0), tag(8), tag(12), tag(36)))
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        assertEquals(dataSize + 36, wav.getInt(4))
        // The fmt chunk is 16 bytes long, as plain PCM requires.
        assertEquals(16, wav.getInt(16))
        assertEquals(1, wav.getShort(20).toInt()) // PCM
        assertEquals(2, wav.getShort(22).toInt()) // stereo
        assertEquals(44100, wav.getInt(24))
        assertEquals(44100 * 4, wav.getInt(28)) // byte rate
        assertEquals(4, wav.getShort(32).toInt()) // block align
        assertEquals(16, wav.getShort(34).toInt()) // bits per sample
        assertEquals(dataSize, wav.getInt(40))
        assertEquals(44L + dataSize, file.length())

        // Returns the left and right 16-bit samples of the frame, 4 bytes apart.
        fun frame(index: Int) = wav.getShort(44 + index * 4).toInt() to wav.getShort(46 + index * 4).toInt()
        // The sample is scaled to -1..1 by 32768, multiplied by velocity, scaled back by 32767 and
        // truncated. For example, 1000 at 0.5 gives 499.98, which becomes 499.
        fun rendered(sample: Short, velocity: Float) = (sample / 32768f * velocity * 32767f).toInt()
        val tone = pcm(File(kitDir, "pad_1.wav"))
        val slap = pcm(File(kitDir, "pad_2.wav"))
        // pad_1 at 0 s with velocity 0.5, silence after it ends (0.3 s), pad_2 at 0.5 s, on both channels.
        val t = rendered(tone[200], 0.5f)
        // A mono pad is copied into both channels.
        assertEquals(t to t, frame(200))
        // Between the tone's end and the slap at 22050, the output is zero on both channels.
        assertEquals(0 to 0, frame(tone.size + 1000))
        val s = rendered(slap[300], 1f)
        // 0.5 s × 44100 = frame 22050, where the slap starts at full velocity.
        assertEquals(s to s, frame(22050 + 300))
    }

    @Test
    fun aShorterExportOfTheSameProjectLeavesNoBytesOfTheLongerOne() = runBlocking {
        val kitDir = File(context.cacheDir, "community_kit_kit-ana-groove").apply { mkdirs() }
        File(pads, "tone.wav").copyTo(File(kitDir, "pad_1.wav"), overwrite = true)
        fun project(seconds: Double) = RecordingProject(
            "0123456789ab", "My Jam", "kit-ana-groove", "COMMUNITY", createdAt = 0, updatedAt = 0,
            tracks = listOf(TimelineTrack("t1", TrackType.RECORDING, "Recording Track", recordingSession = RecordingSession(
                "s1", "Jam - Track 1", "kit-ana-groove", "COMMUNITY", createdAt = 0, durationSeconds = seconds,
                events = listOf(RecordingEvent(0.0, "pad_1")),
            ))),
        )

        // Both exports share the name and id, so they write the same path.
        WavExporter(context).exportProjectToWav(project(2.0))!!
        val file = WavExporter(context).exportProjectToWav(project(1.0))!!

        val dataSize = (1.1 * 44100).toInt() * 4
        assertEquals(dataSize, ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN).getInt(40))
        // Both the header and the file length match the 1.0 s export, with nothing left of the 2.0
        // s one.
        assertEquals(44L + dataSize, file.length())
    }
}
