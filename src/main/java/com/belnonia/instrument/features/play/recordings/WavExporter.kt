/*
 * Renders drum recordings, optionally layered with looping and music backing tracks, into 16-bit
 * 44.1 kHz stereo WAV files, and also shares or deletes those files. Kit pads are read as raw
 * 16-bit WAV data. Backing audio goes through MediaExtractor and MediaCodec into mono floats
 * resampled to 44.1 kHz, and all sources are summed as floats before clipping to shorts. The
 * project export decodes its backing tracks once up front, then mixes and appends two-second
 * chunks to a RandomAccessFile whose header sizes are patched after the last chunk. The
 * single-session export builds the whole mix in memory and writes it in one pass.
 */
package com.belnonia.instrument.features.play.recordings

import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import com.belnonia.instrument.features.play.kits.KitAudioManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.ceil

/**
 * Holds only the context, which is used for storage directories, content URIs, the kit manager and
 * starting the share chooser; the only thing kept between calls is the loop download cache in the
 * temp directory.
 */
class WavExporter(private val context: Context) {

    companion object {
        private const val TAG = "WavExporter"
        /**
         * Every output file and every decoded buffer uses this rate; decoding resamples any other
         * source rate to it.
         */
        private const val SAMPLE_RATE = 44100
        /**
         * Output is interleaved stereo: frame n occupies float or short indices 2n and 2n+1.
         */
        private const val CHANNELS = 2
        private const val BITS_PER_SAMPLE = 16
        private const val EXPORTS_DIR = "exports"
        /**
         * Loop downloads are cached here as loop_<track id>.audio and reused by later exports
         * instead of being downloaded again.
         */
        private const val TEMP_DIR = "temp_audio"
        /**
         * At 44100 Hz one chunk is 88200 frames, which is 176400 floats or 352800 bytes of PCM.
         */
        private const val CHUNK_SECONDS = 2 // Process in 2-second chunks
    }

    /**
     * Decode any audio file to mono float samples
     * @param maxSamples Optional limit on number of mono samples to decode (for memory optimization)
     */
    private fun decodeAudioFile(file: File, maxSamples: Int? = null): FloatArray? {
        // Any exception from setDataSource or decoding becomes a logged null; the inner finally
        // releases the extractor first, so its resources are freed even when decoding throws.
        return try {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(file.absolutePath)
                decodeWithExtractor(extractor, maxSamples)
            } finally {
                extractor.release()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to decode audio file", e)
            null
        }
    }

    /**
     * Decode audio from URI with optional sample limit for memory optimization
     */
    internal fun decodeAudioFromUri(uri: Uri, maxSamples: Int? = null): FloatArray? {
        // Same as decodeAudioFile, but the source is opened through the context, so content and
        // file URIs resolve with the app's access.
        return try {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(context, uri, null)
                decodeWithExtractor(extractor, maxSamples)
            } finally {
                extractor.release()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to decode audio from URI", e)
            null
        }
    }

    /**
     * Decode audio with extractor, optionally limiting samples for memory optimization
     * @param maxSamples Maximum number of MONO samples to decode (stops early if reached)
     */
    private fun decodeWithExtractor(extractor: MediaExtractor, maxSamples: Int? = null): FloatArray? {
        // Find audio track
        var audioTrackIndex = -1
        var format: MediaFormat? = null

        // Only the first track whose MIME type starts with audio/ is decoded; any further audio
        // tracks are ignored.
        for (i in 0 until extractor.trackCount) {
            val currentFormat = extractor.getTrackFormat(i)
            val mime = currentFormat.getString(MediaFormat.KEY_MIME) ?: ""
            if (mime.startsWith("audio/")) {
                audioTrackIndex = i
                format = currentFormat
                break
            }
        }

        // A source with no audio track gives null rather than an empty array.
        if (audioTrackIndex < 0 || format == null) {
            Log.e(TAG, "No audio track found")
            return null
        }

        // The track must be selected before readSampleData returns anything; after this the
        // extractor yields only this track's samples.
        extractor.selectTrack(audioTrackIndex)

        val mime = format.getString(MediaFormat.KEY_MIME) ?: return null
        // getInteger throws when the format lacks these keys; that happens before the inner try,
        // so the caller's catch turns it into null.
        val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)

        // The cap is counted in output-rate mono samples, so 441000 means about 10 s.
        if (maxSamples != null) {
            val targetDuration = maxSamples.toFloat() / SAMPLE_RATE
            Log.d(TAG, "\ud83c\udfaf Memory optimization: will decode max $maxSamples samples (~${targetDuration}s) instead of full file")
        }

        Log.d(TAG, "Decoding audio: mime=$mime, sampleRate=$sampleRate, channels=$channels")

        // A MIME type with no available decoder returns null here, before any codec exists that
        // would need releasing.
        val decoder = try {
            MediaCodec.createDecoderByType(mime)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create decoder for $mime", e)
            return null
        }

        return try {
            // There is no surface and no crypto, so output arrives as raw PCM in byte buffers.
            decoder.configure(format, null, null, 0)
            decoder.start()

            val bufferInfo = MediaCodec.BufferInfo()

            // Initial capacity: maxSamples at the source rate if specified, otherwise estimated from the track duration
            val maxSamplesToDecode = maxSamples?.let { (it.toLong() * sampleRate / SAMPLE_RATE).toInt() } ?: run {
                // This branch is reached only without a cap; getLong throws when the format has no
                // duration, and that case is mapped to -1 and then to the 300 s fallback.
                val durationUs = try {
                    format.getLong(MediaFormat.KEY_DURATION)
                } catch (e: Exception) {
                    -1L
                }

                // Example: a 180 s track at 48000 Hz gives 8,640,000 slots; the estimate is
                // clamped at 900 s of source audio.
                if (durationUs > 0) {
                    (durationUs / 1_000_000.0 * sampleRate).toInt().coerceAtMost(sampleRate * 900)
                } else {
                    sampleRate * 300 // Conservative limit if we can't get duration
                }
            }

            // With maxSamples given, this length is where decoding stops, because the loop below
            // ends once the array is full. For example, a cap of 441000 at a 48000 Hz source gives
            // 480000 source-rate slots, which resample back to about 441000.
            var decodedBuffer = FloatArray(maxSamplesToDecode)
            var decodedCount = 0

            var outputDone = false
            var inputDone = false

            // Feeding input and draining output alternate in one loop, which ends only on the
            // end-of-stream output flag or, with a cap, once the array is full.
            while (!outputDone) {
                // Feed input
                if (!inputDone) {
                    // Waits up to 10 ms (the timeout is in microseconds) for a free input buffer;
                    // a negative index just skips feeding on this pass.
                    val inputBufIndex = decoder.dequeueInputBuffer(10000)
                    if (inputBufIndex >= 0) {
                        val inputBuf = decoder.getInputBuffer(inputBufIndex)
                        if (inputBuf != null) {
                            val sampleSize = extractor.readSampleData(inputBuf, 0)

                            // A negative size means the extractor is exhausted; an empty buffer
                            // flagged end-of-stream tells the codec to flush, and inputDone stops
                            // any further feeding.
                            if (sampleSize < 0) {
                                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                val presentationTimeUs = extractor.sampleTime
                                decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0)
                                // advance must follow each queued sample, otherwise the same
                                // compressed sample would be read again.
                                extractor.advance()
                            }
                        }
                    }
                }

                // Drain output (only up to max samples for memory optimization)
                val outputBufIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000)

                // Besides real buffer indices, dequeueOutputBuffer returns negative status codes
                // such as a timeout; only a format change is logged, and the other codes fall
                // through the index >= 0 check untouched.
                when (outputBufIndex) {
                    MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        // The new format is only logged; the conversion below keeps treating
                        // output as 16-bit little-endian PCM with the channel count read from the
                        // input format.
                        val newFormat = decoder.outputFormat
                        Log.d(TAG, "Output format changed: $newFormat")
                    }
                    else -> {
                        if (outputBufIndex >= 0) {
                            val outputBuf = decoder.getOutputBuffer(outputBufIndex)
                            if (outputBuf != null) {
                                // Position and limit frame exactly the valid bytes, so the short
                                // view below starts at the offset and sees size/2 values.
                                outputBuf.position(bufferInfo.offset)
                                outputBuf.limit(bufferInfo.offset + bufferInfo.size)

                                // Convert to floats and mix to mono
                                val shortBuf = outputBuf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                                // This counts 16-bit values across all channels; the loop steps by
                                // channels, so each pass consumes one frame.
                                val samplesInBuffer = bufferInfo.size / 2

                                for (i in 0 until samplesInBuffer step channels) {
                                    // When the array is full, decoding ends here if there is a
                                    // cap; otherwise the array doubles. Either way the break
                                    // leaves this buffer's frame loop.
                                    if (decodedCount >= decodedBuffer.size) {
                                        // STOP if we've reached max samples (memory optimization!), otherwise grow
                                        if (maxSamples != null) {
                                            Log.d(TAG, "\ud83d\udcbe Memory optimization: reached max samples limit ($maxSamples), stopping decode")
                                            outputDone = true
                                        } else {
                                            decodedBuffer = decodedBuffer.copyOf(decodedBuffer.size * 2)
                                        }
                                        break
                                    }

                                    // Each frame becomes one mono float. A stereo pair is
                                    // averaged, so left 16384 and right 0 give (0.5 + 0) / 2 =
                                    // 0.25. Other channel counts, or a trailing partial frame,
                                    // average whatever values remain.
                                    decodedBuffer[decodedCount++] = if (channels == 2 && i + 1 < samplesInBuffer) {
                                        // Stereo
                                        val left = shortBuf.get() / 32768f
                                        (left + shortBuf.get() / 32768f) / 2f
                                    } else {
                                        val frameValues = minOf(channels, samplesInBuffer - i)
                                        var sum = 0f
                                        repeat(frameValues) { sum += shortBuf.get() / 32768f }
                                        sum / frameValues
                                    }
                                }
                            }

                            // Every dequeued index is handed back to the codec, even when its
                            // buffer was null, so the codec can reuse it.
                            decoder.releaseOutputBuffer(outputBufIndex, false)

                            // The end-of-stream flag can arrive on a buffer that also carries
                            // data, which is why it is checked after that data is consumed.
                            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                outputDone = true
                            }
                        }
                    }
                }
            }

            // Trims the unused tail of the pre-sized or doubled array down to the frames actually
            // decoded.
            val decodedSamples = decodedBuffer.copyOf(decodedCount)

            // Resample to SAMPLE_RATE if needed
            val resampled = if (sampleRate != SAMPLE_RATE) {
                resampleAudio(decodedSamples, sampleRate, SAMPLE_RATE)
            } else {
                decodedSamples
            }

            Log.d(TAG, "Decoded ${resampled.size} samples")
            resampled

        } catch (e: Exception) {
            Log.e(TAG, "Error decoding audio", e)
            null
        } finally {
            try {
                decoder.stop()
                decoder.release()
            } catch (e: Exception) {
                Log.e(TAG, "Error releasing decoder", e)
            }
        }
    }

    /**
     * Simple linear resampling
     */
    private fun resampleAudio(input: FloatArray, fromRate: Int, toRate: Int): FloatArray {
        // Equal rates return the input array itself, not a copy.
        if (fromRate == toRate) return input

        // ratio is source samples per output sample: 48000 to 44100 gives about 1.0884, so 48000
        // inputs produce 44100 outputs.
        val ratio = fromRate.toDouble() / toRate.toDouble()
        val outputLength = (input.size / ratio).toInt()
        val output = FloatArray(outputLength)

        for (i in output.indices) {
            // Each output reads between two input samples: for i = 1 at that ratio, srcPos is
            // 1.0884, giving input[1] * 0.9116 + input[2] * 0.0884.
            val srcPos = i * ratio
            val srcIndex = srcPos.toInt()
            val fraction = (srcPos - srcIndex).toFloat()

            if (srcIndex + 1 < input.size) {
                output[i] = input[srcIndex] * (1 - fraction) + input[srcIndex + 1] * fraction
            } else if (srcIndex < input.size) {
                output[i] = input[srcIndex]
            }
        }

        return output
    }

    /**
     * Download file from URL to destination
     */
    private fun downloadFile(urlString: String, destFile: File) {
        // Failures are logged and the partial destination is deleted, so callers test
        // destFile.exists() to tell success from failure instead of catching.
        try {
            val url = URL(urlString)
            // use closes both streams even if the copy throws.
            url.openStream().use { input ->
                FileOutputStream(destFile).use { output ->
                    input.copyTo(output)
                }
            }
            Log.d(TAG, "Downloaded file: ${destFile.absolutePath}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to download file: $urlString", e)
            destFile.delete()
        }
    }

    /**
     * Get exports directory
     */
    private fun getExportsDir(): File {
        // Exports live under internal files storage and persist until deleted; every path lookup
        // goes through here, which also creates the directory when it is missing.
        val dir = File(context.filesDir, EXPORTS_DIR)
        if (!dir.exists()) {
            dir.mkdirs()
            Log.d(TAG, "Created exports directory: ${dir.absolutePath}")
        }
        return dir
    }

    /**
     * Get temp directory
     */
    private fun getTempDir(): File {
        // The temp directory lives under cache storage, which the system may clear, so cached
        // loops may have to be downloaded again.
        val dir = File(context.cacheDir, TEMP_DIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Render a looping background track into an interleaved stereo buffer
     */
    private suspend fun renderLoopTrack(track: TimelineTrack, buffer: FloatArray, durationSamples: Int) {
        // Mixes one loop into a full-length interleaved buffer: the loop is downloaded once into
        // the temp cache, decoded with a 1.5x cap, then repeated from the track's start time,
        // beginning at its source offset within the loop cycle.
        try {
            // A track with no loopUrl mixes nothing.
            val loopUrl = track.loopUrl ?: return

            Log.d(TAG, "\ud83d\udd01 Rendering LOOP track: '${track.name}' from ${track.loopUrl}")

            val tempFile = File(getTempDir(), "loop_${track.id}.audio")
            if (!tempFile.exists()) {
                Log.d(TAG, "Downloading loop from: $loopUrl")
                downloadFile(loopUrl, tempFile)
            }

            // downloadFile deletes its target on failure, so the file's existence is the success
            // test.
            if (!tempFile.exists()) {
                Log.e(TAG, "Failed to download loop")
                return
            }

            val targetDuration = durationSamples / SAMPLE_RATE.toFloat()
            // Example: a 30 s target is 1,323,000 frames, so at most 1,984,500 loop samples are
            // decoded.
            val maxSamplesNeeded = (targetDuration * SAMPLE_RATE * 1.5).toInt()
            Log.d(TAG, "\ud83d\udcbe Decoding loop with memory optimization (max $maxSamplesNeeded samples for ${targetDuration}s target)")

            val loopSamples = decodeAudioFile(tempFile, maxSamplesNeeded)
            if (loopSamples == null || loopSamples.isEmpty()) {
                Log.e(TAG, "Failed to load loop samples")
                return
            }

            val loopDuration = loopSamples.size / SAMPLE_RATE.toFloat()
            Log.d(TAG, "\ud83d\udce6 Loop loaded: ${loopSamples.size} samples = ${loopDuration}s duration")
            Log.d(TAG, "\ud83d\udd04 Loop will repeat approximately ${ceil(targetDuration / loopDuration).toInt()} times to cover ${targetDuration}s")

            val startSample = (track.startTimeSeconds * SAMPLE_RATE).toInt()
            val volume = track.volume
            val offsetSamples = (track.sourceOffsetSeconds * SAMPLE_RATE).toInt()
            // The offset wraps inside the loop: a 2 s loop (88200 samples) with a 3 s offset
            // starts at sample 44100.
            var loopPos = offsetSamples % loopSamples.size
            val offsetInLoop = offsetSamples % loopSamples.size
            Log.d(TAG, "\ud83c\udfaf Starting loop at sample $loopPos (offset ${track.sourceOffsetSeconds}s = $offsetSamples samples, $offsetInLoop within loop)")

            var samplesWritten = 0
            // Frames run from the track's start to the end of the buffer; the index guard keeps
            // both channels of a frame in range.
            for (i in startSample until durationSamples) {
                val bufferIndex = i * CHANNELS
                if (bufferIndex >= buffer.size - 1) break

                // The mono loop value is added equally to left and right, on top of whatever is
                // already there.
                val sample = loopSamples[loopPos % loopSamples.size] * volume
                buffer[bufferIndex] += sample
                buffer[bufferIndex + 1] += sample
                loopPos++
                samplesWritten++
            }

            val cycles = samplesWritten.toFloat() / loopSamples.size
            Log.d(TAG, "\u2705 Loop track rendered: wrote $samplesWritten samples with ${cycles.toInt()} complete cycles ($cycles total)")
        } catch (e: Exception) {
            Log.e(TAG, "Error rendering loop track", e)
        }
    }

    /**
     * Render a music track into an interleaved stereo buffer, starting at its source offset
     */
    private fun renderMusicTrack(track: TimelineTrack, buffer: FloatArray, durationSamples: Int) {
        // Mixes a decoded music file into the buffer from the track's start time, reading from its
        // source offset onward and stopping when the music runs out.
        try {
            val musicUri = track.musicUri ?: return

            Log.d(TAG, "\ud83c\udfb5 Rendering MUSIC track: '${track.name}' from ${track.musicUri}")

            val offsetSamples = (track.sourceOffsetSeconds * SAMPLE_RATE).toInt()
            // The cap covers the skipped offset, the rendered span and one extra second: a 10 s
            // offset with 441000 frames to render decodes at most 441000 + 441000 + 44100 = 926100
            // samples.
            val maxSamplesNeeded = offsetSamples + durationSamples + SAMPLE_RATE
            Log.d(TAG, "\ud83d\udcbe Will decode max $maxSamplesNeeded samples (offset $offsetSamples + duration $durationSamples + margin) for memory efficiency")

            val uri = Uri.parse(musicUri)
            val musicSamples = decodeAudioFromUri(uri, maxSamplesNeeded)
            if (musicSamples == null || musicSamples.isEmpty()) {
                Log.e(TAG, "Failed to decode music")
                return
            }

            val rate = SAMPLE_RATE.toFloat()
            Log.d(TAG, "\ud83d\udce6 Music loaded: ${musicSamples.size} samples = ${musicSamples.size / rate}s duration (would be ~${maxSamplesNeeded / rate}s if full file)")
            Log.d(TAG, "\ud83c\udfaf Starting music at offset ${track.sourceOffsetSeconds}s (sample $offsetSamples), will render up to $durationSamples samples (${durationSamples / rate}s)")

            val startSample = (track.startTimeSeconds * SAMPLE_RATE).toInt()
            val volume = track.volume
            var samplesWritten = 0

            for (i in 0 until durationSamples) {
                val sourceIndex = offsetSamples + i
                // Music shorter than offset plus duration just stops here; the rest of the buffer
                // keeps what other tracks put there.
                if (sourceIndex >= musicSamples.size) {
                    Log.d(TAG, "\u26a0\ufe0f Music ended at sample $sourceIndex (after ${samplesWritten / rate}s of rendering)")
                    break
                }

                val bufferIndex = (startSample + i) * CHANNELS
                if (bufferIndex >= buffer.size - 1) break

                val sample = musicSamples[sourceIndex] * volume
                buffer[bufferIndex] += sample
                buffer[bufferIndex + 1] += sample
                samplesWritten++
            }

            val written = minOf(samplesWritten, musicSamples.size - offsetSamples)
            Log.d(TAG, "\u2705 Music track rendered: wrote $written samples (${written / rate}s)")
        } catch (e: Exception) {
            Log.e(TAG, "Error rendering music track", e)
        }
    }

    /**
     * Export a RecordingProject to WAV file (streaming version for long recordings)
     */
    suspend fun exportProjectToWav(
        project: RecordingProject,
        onProgress: ((Float) -> Unit)? = null
    ): File? = withContext(Dispatchers.IO) {
        // Declared outside the try so the catch can delete a half-written file.
        var outputFile: File? = null
        // Set only once the RandomAccessFile is open, so a failure before that never deletes an
        // earlier export with the same name.
        var outputOpened = false

        try {
            // Spaces become underscores and the first 8 characters of the id are appended,
            // matching getExportFileForProject; an id shorter than 8 characters makes substring
            // throw, which the catch turns into null.
            outputFile = File(getExportsDir(), "${project.name.replace(" ", "_")}_${project.id.substring(0, 8)}.wav")

            Log.d(TAG, "\ud83c\udfac Starting project export: '${project.name}' (ID: ${project.id})")
            Log.d(TAG, "\ud83d\udccb Project has ${project.tracks.size} tracks: ${project.tracks.map { "${it.type}:${it.name}" }}")
            // Progress marks: 0.05 start, 0.1 kit located, 0.2 samples loaded, 0.25 duration set,
            // up to 0.35 for backing tracks, 0.35 to 0.95 for chunks, and 1.0 when done.
            onProgress?.invoke(0.05f)

            // Validate project and get recording track
            val recordingTrack = project.tracks.firstOrNull { it.type == TrackType.RECORDING }
            // Only the first RECORDING track counts; its session supplies both the events and the
            // duration, so without it nothing can be rendered.
            if (recordingTrack == null || recordingTrack.recordingSession == null) {
                Log.e(TAG, "No recording session found in project")
                return@withContext null
            }

            val recordingSession = recordingTrack.recordingSession!!

            // Debug: Show track timeline offsets
            for (track in project.tracks) {
                if (track.type == TrackType.LOOP) {
                    Log.d(TAG, "\u23f1\ufe0f Track '${track.name}' (LOOP) starts at offset ${track.sourceOffsetSeconds}s")
                } else if (track.type == TrackType.MUSIC) {
                    Log.d(TAG, "\u23f1\ufe0f Track '${track.name}' (MUSIC) starts at offset ${track.sourceOffsetSeconds}s")
                }
            }

            // Check kit availability
            val kitManager = KitAudioManager(context)
            // A missing kit aborts the export with null.
            if (!kitManager.isKitAvailable(project.kitId, project.kitType)) {
                Log.e(TAG, "Kit not available: ${project.kitId} (type: ${project.kitType})")
                return@withContext null
            }

            val kitDirectory = kitManager.getKitDirectory(project.kitId, project.kitType)
            Log.d(TAG, "Kit directory: ${kitDirectory.absolutePath}")
            onProgress?.invoke(0.1f)

            // Load drum samples
            val drumSamples = loadKitSamples(kitDirectory)
            // An empty map means none of pad_1 to pad_12 loaded, so every event would be silent
            // and the export stops.
            if (drumSamples.isEmpty()) {
                Log.e(TAG, "Failed to load kit samples")
                return@withContext null
            }
            Log.d(TAG, "Loaded ${drumSamples.size} samples from kit")
            onProgress?.invoke(0.2f)

            // PHASE 1: Calculate duration and prepare streaming
            val durationSeconds = recordingSession.durationSeconds + 0.1 // Add buffer
            Log.d(TAG, "\ud83d\udcca Recording duration: ${recordingSession.durationSeconds}s")

            // Example: a 30 s session plus the 0.1 s tail gives 30.1 * 44100 = 1,327,410 frames.
            val totalSamples = (durationSeconds * SAMPLE_RATE).toInt()
            Log.d(TAG, "\ud83c\udfb5 Total samples: $totalSamples (${durationSeconds}s @ ${SAMPLE_RATE}Hz)")

            Log.d(TAG, "\u2705 Export configuration ready: ${durationSeconds}s, ${totalSamples} samples")

            onProgress?.invoke(0.25f)

            // PHASE 2: Prepare background tracks (loops and music)
            val trackProgressStep = 0.1f / (project.tracks.size.coerceAtLeast(1))
            var currentProgress = 0.25f

            // Store decoded audio buffers for background tracks
            val loopBuffers = mutableListOf<Pair<TimelineTrack, FloatArray>>()
            val musicBuffers = mutableListOf<Pair<TimelineTrack, FloatArray>>()

            for (track in project.tracks) {
                // Muted tracks are skipped entirely and never decoded.
                if (track.isMuted) continue

                when (track.type) {
                    TrackType.LOOP -> {
                        if (track.loopUrl != null) {
                            Log.d(TAG, "Preparing loop track: ${track.name}")
                            // Uses the same cache name as renderLoopTrack, so a loop downloaded
                            // once is reused on later exports of the same track id.
                            val tempFile = File(getTempDir(), "loop_${track.id}.audio")
                            if (!tempFile.exists()) {
                                downloadFile(track.loopUrl, tempFile)
                            }

                            if (tempFile.exists()) {
                                // OPTIMIZATION: Limit decode to what we actually need
                                val maxSamplesNeeded = (totalSamples / SAMPLE_RATE.toFloat() * SAMPLE_RATE * 1.5).toInt()
                                val samples = decodeAudioFile(tempFile, maxSamplesNeeded)
                                // A failed or empty decode silently drops the track from the mix.
                                if (samples != null && samples.isNotEmpty()) {
                                    loopBuffers.add(Pair(track, samples))
                                }
                            }
                        }
                    }
                    TrackType.MUSIC -> {
                        if (track.musicUri != null) {
                            Log.d(TAG, "Preparing music track: ${track.name}")
                            val uri = Uri.parse(track.musicUri)

                            // Calculate how many samples we'll need (from file start through source offset to end of recording)
                            val offsetSamples = (track.sourceOffsetSeconds * SAMPLE_RATE).toInt()
                            val maxSamplesNeeded = offsetSamples + totalSamples + SAMPLE_RATE // Add 1s buffer

                            val samples = decodeAudioFromUri(uri, maxSamplesNeeded)

                            if (samples != null && samples.isNotEmpty()) {
                                musicBuffers.add(Pair(track, samples))
                            }
                        }
                    }
                    // The recording is mixed per chunk from its events rather than decoded here.
                    TrackType.RECORDING -> {
                        // Will handle separately with streaming
                    }
                }

                currentProgress += trackProgressStep
                onProgress?.invoke(currentProgress)
            }

            onProgress?.invoke(0.35f)

            // PHASE 3: Process recording events with streaming
            val sortedEvents = recordingSession.events.sortedBy { it.timestamp }
            Log.d(TAG, "\ud83e\udd41 Rendering ${sortedEvents.size} recording events over ${recordingSession.durationSeconds}s")

            // Calculate chunks needed
            val chunkSamples = SAMPLE_RATE * CHUNK_SECONDS
            // Ceiling division: 1,327,410 frames at 88200 per chunk gives 16 chunks, the last
            // holding 4410 frames.
            val totalChunks = (totalSamples + chunkSamples - 1) / chunkSamples

            // Open RandomAccessFile for writing
            RandomAccessFile(outputFile, "rw").use { raf ->
                outputOpened = true
                // Truncates any previous export at this path before the placeholder header is
                // written.
                raf.setLength(0)
                // Write temporary header (will update later with correct size)
                writeWavHeaderToRaf(raf, 0, SAMPLE_RATE, CHANNELS)

                var samplesWritten = 0
                var chunkIndex = 0

                // Process audio in chunks
                var chunkStart = 0
                // Each pass builds a zeroed float buffer for its frames, sums loops, music and
                // drum hits into it, clips it to shorts and appends it after the previous chunk.
                while (chunkStart < totalSamples) {
                    val chunkEnd = minOf(chunkStart + chunkSamples, totalSamples)
                    val actualChunkSamples = chunkEnd - chunkStart
                    val chunkBuffer = FloatArray(actualChunkSamples * CHANNELS)

                    // Mix background loops for this chunk
                    for ((track, loopBuffer) in loopBuffers) {
                        // Guards the modulo below against a zero-length loop.
                        if (loopBuffer.isEmpty()) continue

                        val trackStartSample = (track.startTimeSeconds * SAMPLE_RATE).toInt()

                        // Convert sourceOffsetSeconds to sample position in the loop
                        // This tells us where in the loop cycle we should start at trackStartSample
                        val sourceOffsetSamples = (track.sourceOffsetSeconds * SAMPLE_RATE).toInt()

                        val trackVolume = track.volume

                        for (i in 0 until actualChunkSamples) {
                            val globalSample = chunkStart + i

                            // ONLY render this loop if it has started (timeline position >= when to start)
                            if (globalSample >= trackStartSample) {
                                // Calculate position within the loop buffer, starting from sourceOffset
                                val elapsedSamples = globalSample - trackStartSample
                                // Loop phase counts from the track's start plus its source offset.
                                // With a 2 s loop (88200 samples), a 1 s start and a 0.5 s offset,
                                // frame 132300 has elapsed 88200; adding 22050 and wrapping gives
                                // 22050.
                                val loopPos = (elapsedSamples + sourceOffsetSamples) % loopBuffer.size
                                val sample = loopBuffer[loopPos] * trackVolume
                                chunkBuffer[i * CHANNELS] += sample
                                chunkBuffer[i * CHANNELS + 1] += sample
                            }
                        }
                    }

                    // Mix music tracks for this chunk
                    for ((track, musicBuffer) in musicBuffers) {
                        // Unlike loops, music plays once, beginning at its source offset.
                        val trackStartSample = (track.startTimeSeconds * SAMPLE_RATE).toInt()
                        val sourceOffsetSamples = (track.sourceOffsetSeconds * SAMPLE_RATE).toInt()
                        val trackVolume = track.volume

                        for (i in 0 until actualChunkSamples) {
                            val globalSample = chunkStart + i

                            // Check if this sample is within track's range
                            if (globalSample >= trackStartSample) {
                                // Position in the decoded music, shifted by the track's source offset
                                val musicPos = (globalSample - trackStartSample + sourceOffsetSamples)

                                // Check if we've reached the end of the music file
                                if (musicPos >= musicBuffer.size) {
                                    // Past the decoded end, the rest of this chunk gets no music
                                    // from this track; later chunks hit the same check on their
                                    // first frame at or after the start.
                                    break
                                }

                                val sample = musicBuffer[musicPos] * trackVolume
                                chunkBuffer[i * CHANNELS] += sample
                                chunkBuffer[i * CHANNELS + 1] += sample
                            }
                        }
                    }

                    // Add recording events for this chunk
                    for (event in sortedEvents) {
                        // Event time in seconds maps to a frame index, so 1.5 s gives 66150; the
                        // hit lasts as many frames as its pad sample has values.
                        val eventStartSample = (event.timestamp * SAMPLE_RATE).toInt()
                        // Events whose instrumentId names no loaded pad are skipped.
                        val sample = drumSamples[event.instrumentId] ?: continue
                        val eventEndSample = eventStartSample + sample.size

                        // Skip if event doesn't overlap with current chunk
                        if (eventEndSample <= chunkStart) continue
                        // Events are sorted by start, so once one starts at or after the chunk
                        // end, every later one does too.
                        if (eventStartSample >= chunkEnd) break // Events are sorted, no more overlap

                        // Calculate overlap region
                        val startInChunk = maxOf(eventStartSample, chunkStart)
                        val endInChunk = minOf(eventEndSample, chunkEnd)

                        for (globalPos in startInChunk until endInChunk) {
                            val chunkLocalPos = globalPos - chunkStart
                            val samplePos = globalPos - eventStartSample

                            // velocity scales the pad sample directly, so several overlapping hits
                            // can sum past 1 before clipping.
                            val sampleValue = sample[samplePos] * event.velocity
                            chunkBuffer[chunkLocalPos * CHANNELS] += sampleValue
                            chunkBuffer[chunkLocalPos * CHANNELS + 1] += sampleValue
                        }
                    }

                    // Convert to shorts and write chunk
                    val byteBuffer = ByteBuffer.allocate(actualChunkSamples * CHANNELS * 2)
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN)

                    for (i in chunkBuffer.indices) {
                        // Clipping to [-1, 1] before scaling by 32767 keeps every result inside
                        // the short range, so 1.3 becomes 32767.
                        val sample = chunkBuffer[i].coerceIn(-1f, 1f)
                        val shortSample = (sample * 32767f).toInt().toShort()
                        byteBuffer.putShort(shortSample)
                    }

                    // Chunks are appended in order right after the 44-byte header, since the file
                    // pointer only moves forward here.
                    raf.write(byteBuffer.array())

                    samplesWritten += actualChunkSamples
                    chunkIndex++

                    // Update progress
                    val chunkProgress = chunkIndex.toFloat() / totalChunks
                    // Chunk k of n reports 0.35 + 0.6 * k / n, reaching 0.95 on the last chunk.
                    currentProgress = 0.35f + (chunkProgress * 0.6f)
                    onProgress?.invoke(currentProgress)

                    chunkStart = chunkEnd
                }

                // Update header with correct file size
                val dataSize = samplesWritten * CHANNELS * 2
                // Offset 4 holds the RIFF size, which is the data size plus the 36 header bytes
                // after that field: 5,309,676 in the example.
                raf.seek(4)
                raf.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(dataSize + 36).array())
                // Offset 40 holds the data chunk size; both writes have to happen before use
                // closes the file, or the header still says 0.
                raf.seek(40)
                raf.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(dataSize).array())
            }

            // Debug: Show actual export details
            val backgroundTracks = project.tracks.count { it.type != TrackType.RECORDING }
            Log.d(TAG, "\ud83d\udcca Export summary: ${durationSeconds}s, ${recordingSession.events.size} events, background tracks: ${backgroundTracks}")
            onProgress?.invoke(1.0f)
            Log.d(TAG, "\ud83d\udcbe WAV file written: ${outputFile.length()} bytes, ${outputFile.absolutePath}")
            Log.d(TAG, "\u2705 Project WAV export completed successfully")
            outputFile

        } catch (e: Exception) {
            Log.e(TAG, "Failed to export project WAV", e)
            if (outputOpened) outputFile?.delete()
            e.printStackTrace()
            null
        }
    }

    /**
     * Export a RecordingSession to WAV file
     */
    suspend fun exportToWav(
        recording: RecordingSession,
        onProgress: ((Float) -> Unit)? = null
    ): File? = withContext(Dispatchers.IO) {
        try {
            // Uses the same naming scheme as project exports, so a session and a project with the
            // same name and id prefix map to one path.
            val outputFile = File(getExportsDir(), "${recording.name.replace(" ", "_")}_${recording.id.substring(0, 8)}.wav")

            Log.d(TAG, "Starting WAV export to: ${outputFile.absolutePath}")
            onProgress?.invoke(0.1f)

            // Check kit availability
            val kitManager = KitAudioManager(context)
            if (!kitManager.isKitAvailable(recording.kitId, recording.kitType)) {
                Log.e(TAG, "Kit not available: ${recording.kitId} (type: ${recording.kitType})")
                return@withContext null
            }

            val kitDirectory = kitManager.getKitDirectory(recording.kitId, recording.kitType)
            Log.d(TAG, "Kit directory: ${kitDirectory.absolutePath}")
            onProgress?.invoke(0.2f)

            // Load drum samples
            val samples = loadKitSamples(kitDirectory)
            if (samples.isEmpty()) {
                Log.e(TAG, "Failed to load kit samples")
                return@withContext null
            }
            Log.d(TAG, "Loaded ${samples.size} samples from kit")
            onProgress?.invoke(0.4f)

            // Calculate total duration
            val durationSeconds = recording.durationSeconds + 1.0
            val totalSamples = (durationSeconds * SAMPLE_RATE).toInt()

            // Create output buffer (stereo float)
            val buffer = FloatArray(totalSamples * CHANNELS)

            // Render each event into the buffer
            Log.d(TAG, "Rendering ${recording.events.size} events into buffer of $totalSamples samples")
            // Mixing is additive, so events are rendered in stored order without sorting.
            for ((index, event) in recording.events.withIndex()) {
                // A failing event is logged and skipped without aborting the export.
                try {
                    renderEvent(event, samples, buffer, SAMPLE_RATE, CHANNELS)

                    // Update progress
                    if (index % 10 == 0) {
                        val progress = 0.4f + (index.toFloat() / recording.events.size) * 0.4f
                        onProgress?.invoke(progress)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error rendering event: $event", e)
                }
            }

            onProgress?.invoke(0.8f)

            // Convert float buffer to 16-bit PCM shorts
            val audioData = ShortArray(buffer.size)
            for (i in buffer.indices) {
                // Same clip and 32767 scale as the chunked path.
                val sample = buffer[i].coerceIn(-1f, 1f)
                audioData[i] = (sample * 32767f).toInt().toShort()
            }

            // Write WAV file
            writeWavFile(outputFile, audioData, SAMPLE_RATE, CHANNELS)

            onProgress?.invoke(1.0f)

            Log.d(TAG, "WAV export completed: ${outputFile.absolutePath}")
            outputFile

        } catch (e: Exception) {
            Log.e(TAG, "Failed to export WAV", e)
            e.printStackTrace()
            null
        }
    }

    /**
     * Check if a WAV file has been exported for this project
     */
    fun hasExportedFile(project: RecordingProject): Boolean {
        // Only checks that the expected path exists, not that the file is complete.
        val file = getExportFileForProject(project)
        return file.exists()
    }

    /**
     * Get the export file for a project (may not exist yet)
     */
    fun getExportFileForProject(project: RecordingProject): File {
        // Must stay in step with the name built in exportProjectToWav; the lookup also creates the
        // exports directory.
        return File(getExportsDir(), "${project.name.replace(" ", "_")}_${project.id.substring(0, 8)}.wav")
    }

    /**
     * Share a WAV file using the system share dialog
     */
    fun shareWavFile(file: File, recordingName: String) {
        try {
            // The authority string has to match a FileProvider declared in the manifest, and the
            // file must lie under one of its configured paths; otherwise getUriForFile throws, and
            // the error is only logged.
            val fileUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "audio/wav"
                putExtra(Intent.EXTRA_STREAM, fileUri)
                putExtra(Intent.EXTRA_SUBJECT, recordingName)
                putExtra(Intent.EXTRA_TEXT, "Sharing recording: $recordingName")
                // Grants the receiving app read access to this content URI only.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            val chooser = Intent.createChooser(shareIntent, "Share Recording")
            // The flag is needed because the context may not be an Activity, and starting an
            // activity from a non-Activity context without it throws.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)

            Log.d(TAG, "Opened share dialog for: ${file.name}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to share WAV file", e)
        }
    }

    /**
     * Delete an exported WAV file
     */
    fun deleteExport(file: File): Boolean {
        return try {
            // Returns false both when delete reports failure, for example when the file is already
            // gone, and when it throws.
            val deleted = file.delete()
            if (deleted) {
                Log.d(TAG, "Deleted export: ${file.name}")
            }
            deleted
        } catch (e: Exception) {
            Log.e(TAG, "Failed to delete export: ${file.name}", e)
            false
        }
    }

    /**
     * Keys are pad_1 through pad_12, the same strings matched against each event's instrumentId;
     * missing or unreadable pads are logged and left out, so the map may be partial or empty.
     */
    private fun loadKitSamples(kitDirectory: File): Map<String, FloatArray> {
        val samples = mutableMapOf<String, FloatArray>()

        for (i in 1..12) {
            val padName = "pad_$i"
            val sampleFile = File(kitDirectory, "$padName.wav")

            if (sampleFile.exists()) {
                try {
                    val audioData = loadWavFile(sampleFile)
                    samples[padName] = audioData
                    Log.d(TAG, "Loaded $padName: ${audioData.size} samples")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to load $padName", e)
                }
            } else {
                Log.w(TAG, "Sample not found: ${sampleFile.absolutePath}")
            }
        }

        return samples
    }

    private fun loadWavFile(file: File): FloatArray {
        // Reads the whole file into memory, so its length must fit in an Int.
        return FileInputStream(file).use { inputStream ->
            val bytes = ByteArray(file.length().toInt())
            inputStream.read(bytes)

            // Skip WAV header (44 bytes standard)
            val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            // Treats the file as a 44-byte header directly followed by 16-bit little-endian
            // samples; no chunk headers are parsed.
            buffer.position(44)

            // Each 16-bit value becomes one float, so 16384 gives 0.5; a trailing odd byte is
            // dropped by the integer division.
            val dataLength = (bytes.size - 44) / 2
            val floatData = FloatArray(dataLength)

            for (i in 0 until dataLength) {
                if (buffer.remaining() < 2) break
                val sample = buffer.short.toFloat() / 32768f
                floatData[i] = sample
            }

            floatData
        }
    }

    /**
     * Adds one pad hit into a full-length interleaved buffer at the event's time, scaled by its
     * velocity.
     */
    private fun renderEvent(
        event: RecordingEvent,
        samples: Map<String, FloatArray>,
        buffer: FloatArray,
        sampleRate: Int,
        channels: Int
    ) {
        val sample = samples[event.instrumentId]
        if (sample == null) {
            Log.w(TAG, "Sample not found for: ${event.instrumentId}")
            return
        }

        // Example: a 1.5 s timestamp at 44100 Hz starts at frame 66150, which is float index
        // 132300.
        val startSample = (event.timestamp * sampleRate).toInt()

        // Mix sample into buffer at the correct position
        for (i in sample.indices) {
            val bufferIndex = (startSample + i) * channels
            // Cuts the hit off at the buffer end; the size - 1 bound keeps index + 1 valid for the
            // right channel.
            if (bufferIndex >= buffer.size - 1) break

            val sampleValue = event.velocity * sample[i]
            buffer[bufferIndex] += sampleValue
            buffer[bufferIndex + 1] += sampleValue
        }
    }

    /**
     * Writes a 44-byte PCM header and then the shorts through one stream; audioData must already
     * be interleaved, with one value per channel per frame.
     */
    internal fun writeWavFile(file: File, audioData: ShortArray, sampleRate: Int, channels: Int) {
        FileOutputStream(file).use { fileOutputStream ->
            // WAV file format
            val byteRate = sampleRate * channels * BITS_PER_SAMPLE / 8
            val blockAlign = channels * BITS_PER_SAMPLE / 8
            val subchunk2Size = audioData.size * 2 // 16-bit shorts
            // 36 is the 44 header bytes minus the 8 bytes of the RIFF id and size fields.
            val chunkSize = 36 + subchunk2Size

            // Write RIFF header
            val header = ByteBuffer.allocate(44).apply {
                order(ByteOrder.LITTLE_ENDIAN)

                // "RIFF" chunk descriptor
                put("RIFF".toByteArray())
                putInt(chunkSize)
                put("WAVE".toByteArray())

                // "fmt " sub-chunk
                put("fmt ".toByteArray())
                putInt(16) // Subchunk1Size (16 for PCM)
                putShort(1) // AudioFormat (1 for PCM)
                putShort(channels.toShort())
                putInt(sampleRate)
                putInt(byteRate)
                putShort(blockAlign.toShort())
                putShort(BITS_PER_SAMPLE.toShort())

                // "data" sub-chunk
                put("data".toByteArray())
                putInt(subchunk2Size)
            }

            fileOutputStream.write(header.array())

            // Write audio data
            val audioBuffer = ByteBuffer.allocate(audioData.size * 2).apply {
                order(ByteOrder.LITTLE_ENDIAN)
            }

            for (sample in audioData) {
                audioBuffer.putShort(sample)
            }

            fileOutputStream.write(audioBuffer.array())
        }
    }

    /**
     * Same layout as writeWavFile, which puts the RIFF size at offset 4 and the data size at
     * offset 40, exactly where exportProjectToWav seeks back to patch them.
     */
    private fun writeWavHeaderToRaf(raf: RandomAccessFile, dataSize: Int, sampleRate: Int, channels: Int) {
        val byteRate = sampleRate * channels * BITS_PER_SAMPLE / 8
        val blockAlign = channels * BITS_PER_SAMPLE / 8
        val chunkSize = 36 + dataSize

        val header = ByteBuffer.allocate(44).apply {
            order(ByteOrder.LITTLE_ENDIAN)

            // "RIFF" chunk descriptor
            put("RIFF".toByteArray())
            putInt(chunkSize)
            put("WAVE".toByteArray())

            // "fmt " sub-chunk
            put("fmt ".toByteArray())
            putInt(16) // Subchunk1Size (16 for PCM)
            putShort(1) // AudioFormat (1 for PCM)
            putShort(channels.toShort())
            putInt(sampleRate)
            putInt(byteRate)
            putShort(blockAlign.toShort())
            putShort(BITS_PER_SAMPLE.toShort())

            // "data" sub-chunk
            put("data".toByteArray())
            putInt(dataSize)
        }

        // Written at the current file pointer, which is 0 right after opening and setLength(0), so
        // the header starts the file.
        raf.write(header.array())
    }
}
