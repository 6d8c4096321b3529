/*
 * Plays one audio file through a single MediaPlayer, loaded either from a local file or by
 * downloading a URL into a temporary file that the engine owns and deletes. Loading prepares the
 * player synchronously and stores the duration in seconds; play() then starts a polling coroutine
 * that reports the position on the main thread while the state is PLAYING. pause(), stop(),
 * completion and errors all cancel that polling. stop() re-prepares the player so play() can start
 * again, and cleanup() releases everything and drops the callbacks, after which a load is needed
 * before playing.
 */
package com.belnonia.instrument.features.play.recordings

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.URL

/**
 * Manages playback of a single audio file with play/pause/seek controls.
 * Provides 10Hz position updates via callback.
 */
class AudioFilePlaybackEngine(private val context: Context? = null) : PlaybackEngineBase {

    companion object {
        private const val TAG = "AudioFilePlaybackEngine"
        private const val POSITION_UPDATE_INTERVAL_MS = 100L // 10Hz update rate
    }

    /**
     * Set only here: a load sets IDLE, play() sets PLAYING, pause() sets PAUSED, and stop(),
     * completion or a player error set STOPPED.
     */
    override var state: PlaybackState = PlaybackState.IDLE
        private set

    override var onPositionUpdate: ((currentTime: Double, totalTime: Double) -> Unit)? = null
    override var onPlaybackFinished: (() -> Unit)? = null

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Non-null only after a URL load; cleanupMediaPlayer() deletes it, so any later load also
     * removes the previous download.
     */
    private var tempAudioFile: File? = null
    private var positionUpdateJob: Job? = null

    /**
     * Seconds, read once after prepare(); reset to 0.0 by cleanupMediaPlayer().
     */
    private var audioDuration: Double = 0.0

    /**
     * Converts the player's milliseconds to seconds, e.g. 2500 → 2.5; gives 0.0 when no player is
     * loaded.
     */
    override val currentPosition: Double
        get() = mediaPlayer?.currentPosition?.let { it / 1000.0 } ?: 0.0

    override val duration: Double
        get() = audioDuration

    /**
     * Loads an audio file for playback.
     */
    fun loadAudioFile(audioFile: File): Boolean {
        if (state == PlaybackState.PLAYING) {
            stop()
        }

        try {
            // Releases any earlier player and deletes any earlier downloaded temp file before the
            // new player is built.
            cleanupMediaPlayer()

            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
                setDataSource(audioFile.absolutePath)
                // Blocking prepare; the duration read below is only valid after it.
                prepare()
                // State and polling are settled before onPlaybackFinished runs, so the callback
                // sees STOPPED.
                setOnCompletionListener {
                    Log.d(TAG, "Playback completed")
                    state = PlaybackState.STOPPED
                    stopPositionUpdates()
                    onPlaybackFinished?.invoke()
                }
                // Returning true marks the error handled, so MediaPlayer does not also fire the
                // completion listener and onPlaybackFinished is not called.
                setOnErrorListener { _, what, extra ->
                    Log.e(TAG, "MediaPlayer error: what=$what, extra=$extra")
                    state = PlaybackState.STOPPED
                    stopPositionUpdates()
                    true
                }
            }

            // Milliseconds to seconds, e.g. 183000 → 183.0.
            audioDuration = mediaPlayer?.duration?.toDouble()?.div(1000.0) ?: 0.0
            state = PlaybackState.IDLE

            Log.d(TAG, "Loaded audio file: ${audioFile.name}, duration: ${audioDuration}s")
            return true

        } catch (e: Exception) {
            Log.e(TAG, "Failed to load audio file: ${audioFile.absolutePath}", e)
            cleanupMediaPlayer()
            return false
        }
    }

    /**
     * Loads an audio file from URL.
     */
    suspend fun loadAudioFromUrl(url: String): Boolean = withContext(Dispatchers.IO) {
        if (state == PlaybackState.PLAYING) {
            stop()
        }

        try {
            cleanupMediaPlayer()
            
            // Download to a temporary file
            val tempFile = File.createTempFile("audio_", ".tmp", context?.cacheDir)
            // Recorded before downloading so a failed download's partial file is deleted by
            // cleanupMediaPlayer() in the catch.
            tempAudioFile = tempFile
            
            Log.d(TAG, "Downloading audio from URL: $url")
            val connection = URL(url).openConnection()
            connection.connect()
            // Both streams are closed even if the copy throws.
            connection.getInputStream().use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
            }
            Log.d(TAG, "Audio downloaded to: ${tempFile.absolutePath}")

            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
                setDataSource(tempFile.absolutePath)
                prepare()
                setOnCompletionListener {
                    Log.d(TAG, "Playback completed")
                    state = PlaybackState.STOPPED
                    stopPositionUpdates()
                    onPlaybackFinished?.invoke()
                }
                setOnErrorListener { _, what, extra ->
                    Log.e(TAG, "MediaPlayer error: what=$what, extra=$extra")
                    state = PlaybackState.STOPPED
                    stopPositionUpdates()
                    true
                }
            }

            audioDuration = mediaPlayer?.duration?.toDouble()?.div(1000.0) ?: 0.0
            state = PlaybackState.IDLE

            Log.d(TAG, "Loaded audio from URL, duration: ${audioDuration}s")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load audio from URL: $url", e)
            cleanupMediaPlayer()
            false
        }
    }

    /**
     * Works from IDLE, PAUSED or STOPPED, because stop() leaves the player prepared; resuming
     * continues from the paused position.
     */
    override fun play() {
        val player = mediaPlayer ?: run {
            Log.w(TAG, "No audio file loaded")
            return
        }

        // Prevents a second start and a second polling loop.
        if (state == PlaybackState.PLAYING) {
            Log.w(TAG, "Already playing")
            return
        }

        try {
            player.start()
            state = PlaybackState.PLAYING
            startPositionUpdates()
            Log.d(TAG, "Started/resumed audio playback")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start playback", e)
        }
    }

    override fun pause() {
        val player = mediaPlayer ?: return

        if (state != PlaybackState.PLAYING) {
            return
        }

        try {
            player.pause()
            state = PlaybackState.PAUSED
            stopPositionUpdates()
            Log.d(TAG, "Paused audio playback")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to pause playback", e)
        }
    }

    override fun seekTo(positionSeconds: Double) {
        val player = mediaPlayer ?: return

        try {
            // Truncates and clamps to the track, e.g. 12.3456 s → 12345 ms, -1 s → 0, past the end
            // → player.duration.
            val positionMs = (positionSeconds * 1000).toInt()
            val clampedPositionMs = positionMs.coerceIn(0, player.duration)
            player.seekTo(clampedPositionMs)
            // Reports at once because no polling runs while paused; this call runs on the caller's
            // thread, not the main thread.
            onPositionUpdate?.invoke(clampedPositionMs / 1000.0, audioDuration)
            Log.d(TAG, "Seeked to ${positionSeconds}s")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to seek", e)
        }
    }

    override fun stop() {
        val player = mediaPlayer ?: return

        try {
            // Stop from any prepared state (also paused or completed) so that prepare() is valid
            player.stop()
            // Returns the player to the prepared state so the next play() starts from the
            // beginning.
            player.prepare()
            state = PlaybackState.STOPPED
            stopPositionUpdates()
            Log.d(TAG, "Stopped audio playback")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop playback", e)
        }
    }

    private fun startPositionUpdates() {
        // Cancels any earlier loop so only one job reports positions.
        stopPositionUpdates()
        // A new scope is created for each start; the stored job is the only handle used to cancel
        // it.
        positionUpdateJob = CoroutineScope(Dispatchers.Default).launch {
            // The loop also ends on its own once the state leaves PLAYING, even without
            // cancellation.
            while (state == PlaybackState.PLAYING) {
                val currentPos = currentPosition
                val totalDuration = duration
                // Position is sampled on a background thread, and the callback is delivered on the
                // main thread.
                withContext(Dispatchers.Main) {
                    onPositionUpdate?.invoke(currentPos, totalDuration)
                }
                delay(POSITION_UPDATE_INTERVAL_MS)
            }
        }
    }

    private fun stopPositionUpdates() {
        positionUpdateJob?.cancel()
        positionUpdateJob = null
    }

    private fun cleanupMediaPlayer() {
        // Polling is cancelled before the player is released and nulled.
        stopPositionUpdates()
        mediaPlayer?.release()
        mediaPlayer = null
        tempAudioFile?.delete()
        tempAudioFile = null
        audioDuration = 0.0
    }

    override fun cleanup() {
        // A null player makes stop() return at once, so cleanup also works when nothing is loaded.
        stop()
        cleanupMediaPlayer()
        // Cleared so no callback fires after cleanup.
        onPositionUpdate = null
        onPlaybackFinished = null
    }
}
