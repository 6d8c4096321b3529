package com.belnonia.instrument.core.utils

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.belnonia.instrument.features.play.recordings.WavExporter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A picked audio file could not be read or converted. */
open class AudioProcessingException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** A picked audio file is longer than [AudioProcessor.MAX_DURATION_SECONDS]. */
class AudioDurationExceededException(durationSeconds: Double) :
    AudioProcessingException("Audio of $durationSeconds s is longer than ${AudioProcessor.MAX_DURATION_SECONDS} s")

/** A picked file holds no audio track that the device can decode. */
class AudioFormatUnsupportedException(message: String) : AudioProcessingException(message)

/**
 * Turns a picked audio file into the sound a pad plays: a WAV (16-bit PCM, mono, 44.1 kHz, as the audio engine and
 * the WAV export read it) in cacheDir, at most 30 seconds long.
 */
object AudioProcessor {
    const val MAX_DURATION_SECONDS = 30
    private const val SAMPLE_RATE = 44100

    suspend fun processAudioFile(context: Context, uri: Uri): Uri = withContext(Dispatchers.IO) {
        val extractor = MediaExtractor()
        val format = try {
            extractor.setDataSource(context, uri, null)
            (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }
                .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
        } catch (e: Exception) {
            throw AudioProcessingException("Could not read $uri", e)
        } finally {
            extractor.release()
        }
        format ?: throw AudioFormatUnsupportedException("No audio track in $uri")
        if (format.containsKey(MediaFormat.KEY_DURATION)) {
            val seconds = format.getLong(MediaFormat.KEY_DURATION) / 1_000_000.0
            if (seconds > MAX_DURATION_SECONDS) throw AudioDurationExceededException(seconds)
        }

        // One second past the limit is decoded (the decoder counts it in 44.1 kHz samples), so a longer file shows as such.
        val exporter = WavExporter(context)
        val samples = exporter.decodeAudioFromUri(uri, (MAX_DURATION_SECONDS + 1) * SAMPLE_RATE)
            ?: throw AudioFormatUnsupportedException("Could not decode $uri")
        if (samples.size > MAX_DURATION_SECONDS * SAMPLE_RATE) throw AudioDurationExceededException(samples.size.toDouble() / SAMPLE_RATE)

        val pcm = ShortArray(samples.size) { (samples[it].coerceIn(-1f, 1f) * 32767f).toInt().toShort() }
        val file = File.createTempFile("sound_", ".wav", context.cacheDir)
        exporter.writeWavFile(file, pcm, SAMPLE_RATE, 1)
        Uri.fromFile(file)
    }
}
