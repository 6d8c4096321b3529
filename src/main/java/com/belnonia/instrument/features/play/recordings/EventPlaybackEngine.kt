/*
 * Plays back recorded pad events against a wall-clock timeline, triggering InstrumentPlayerManager
 * pads as their timestamps come due, and plays a project's loop and music tracks through
 * MediaPlayer alongside them. A load call sets the event list and media tracks. play() then starts
 * a polling coroutine on Dispatchers.Default that fires due events and reports position. When a
 * Context and media tracks exist, it also starts an IO coroutine that prepares one player per
 * track and starts each when the timeline reaches it. The player list and its track map are shared
 * between the caller's thread and those coroutines, and are touched only under the engine's
 * monitor.
 */
package com.belnonia.instrument.features.play.recordings

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import com.belnonia.instrument.core.audio.InstrumentPlayerManager
import java.io.File
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Without a Context no media player is ever created, but recorded events still play.
 */
class EventPlaybackEngine(
    private val context: Context? = null
) : PlaybackEngineBase {

    companion object {
        private const val TAG = "EventPlaybackEngine"
        /**
         * Poll interval of both the event loop and the media start waits, so an event fires at
         * most about this many milliseconds after it falls due, plus scheduling delay.
         */
        private const val PLAYBACK_PRECISION_MS = 5L
    }

    private var currentRecording: RecordingSession? = null
    private var currentProject: RecordingProject? = null
    private var mergedEvents: List<RecordingEvent> = emptyList()
    private var mediaTracks: List<TimelineTrack> = emptyList()

    private var currentState: PlaybackState = PlaybackState.IDLE
    /**
     * Index of the next event not yet triggered; everything before it counts as played.
     */
    private var currentEventIndex = 0
    /**
     * Wall-clock milliseconds at which timeline zero lies, so elapsed time is now minus this
     * value.
     */
    private var playbackStartTime = 0L
    /**
     * Timeline milliseconds held while paused, and the point from which the next play() starts;
     * seekTo sets it, stop and the loads reset it to zero.
     */
    private var pausedPosition = 0L
    private var playbackJob: Job? = null
    private var mediaJob: Job? = null

    private val mediaPlayers = mutableListOf<MediaPlayer>()
    private val mediaPlayerTracks = mutableMapOf<MediaPlayer, TimelineTrack>()

    /**
     * Called with elapsed and total seconds from the playback coroutine's thread on every tick;
     * unlike currentPosition the elapsed value is not clamped to the total.
     */
    override var onPositionUpdate: ((Double, Double) -> Unit)? = null
    override var onPlaybackFinished: (() -> Unit)? = null

    override val state: PlaybackState get() = currentState

    /**
     * Total duration of the loaded project or recording
     */
    private fun getTotalDuration(): Double {
        // A project wins if present, but each load clears the other field, so both are never set
        // at once.
        return when {
            currentProject != null -> {
                currentProject!!.calculateRealDuration()
            }
            currentRecording != null -> {
                // For a single recording, use its stored duration
                currentRecording!!.durationSeconds
            }
            else -> 0.0
        }
    }

    fun loadRecording(recording: RecordingSession) {
        // Stopping first cancels the running loop before the event list it reads is replaced, and
        // releases the players of a paused project so none of them starts later.
        if (currentState == PlaybackState.PLAYING || currentState == PlaybackState.PAUSED) {
            stop()
        }

        currentRecording = recording
        currentProject = null
        mediaTracks = emptyList()
        pausedPosition = 0L
        mergedEvents = recording.events
        currentEventIndex = 0
        currentState = PlaybackState.IDLE
        Log.d(TAG, "Loaded recording: ${recording.id}, events: ${recording.events.size}")
    }

    fun loadProject(project: RecordingProject) {
        if (currentState == PlaybackState.PLAYING || currentState == PlaybackState.PAUSED) {
            stop()
        }

        currentProject = project
        currentRecording = null

        val recordingTracks = mutableListOf<TimelineTrack>()
        val mergedEventsList = mutableListOf<RecordingEvent>()

        // Muted tracks contribute neither events nor media players.
        project.tracks.filter { !it.isMuted }.forEach { track ->
            when (track.type) {
                TrackType.RECORDING -> {
                    // Events are shifted onto the project timeline: an event at 1.5 s on a track
                    // starting at 4.0 s becomes 5.5 s.
                    track.recordingSession?.events?.forEach { event ->
                        val adjustedEvent = event.copy(
                            timestamp = event.timestamp + track.startTimeSeconds
                        )
                        mergedEventsList.add(adjustedEvent)
                    }
                }
                TrackType.LOOP, TrackType.MUSIC -> {
                    recordingTracks.add(track)
                }
            }
        }

        // The playback loop stops at the first event that is not yet due, so the list must be
        // ascending. The stable sort keeps equal timestamps in track order, then event order.
        mergedEvents = mergedEventsList.sortedBy { it.timestamp }
        mediaTracks = recordingTracks
        currentEventIndex = 0
        pausedPosition = 0L
        currentState = PlaybackState.IDLE
        Log.d(TAG, "Loaded project: ${project.name}, tracks: ${project.tracks.size}, recording events: ${mergedEvents.size}, media tracks: ${recordingTracks.size}")
    }

    override fun play() {
        if (currentRecording == null && currentProject == null) {
            Log.w(TAG, "No recording or project loaded, cannot play")
            return
        }

        if (currentState == PlaybackState.PLAYING) {
            Log.w(TAG, "Already playing")
            return
        }

        // After a seek to 3 s, pausedPosition is 3000, so the start time lands 3000 ms in the past
        // and elapsed time begins at 3.0.
        if (currentState == PlaybackState.IDLE || currentState == PlaybackState.STOPPED) {
            // Index and position were left by stop(), a finished run, a load or a seek.
            playbackStartTime = System.currentTimeMillis() - pausedPosition

            if (context != null && mediaTracks.isNotEmpty()) {
                mediaJob?.cancel()
                mediaJob = CoroutineScope(Dispatchers.IO).launch {
                    startMediaPlayback()
                }
            }
        } else if (currentState == PlaybackState.PAUSED) {
            // A paused run keeps its players and event index, so resuming only shifts the start
            // time and restarts the players.
            playbackStartTime = System.currentTimeMillis() - pausedPosition
            resumeMediaPlayback()
        }

        currentState = PlaybackState.PLAYING
        Log.d(TAG, "Starting playback from event index: $currentEventIndex")

        playbackJob = CoroutineScope(Dispatchers.Default).launch {
            try {
                playbackLoop()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Playback error=$e", e)
                stop()
            }
        }
    }

    private suspend fun playbackLoop() {
        // Read once per run; callers get the same total on every tick.
        val totalDuration = getTotalDuration()

        while (currentState == PlaybackState.PLAYING && currentEventIndex < mergedEvents.size) {
            val elapsedTime = (System.currentTimeMillis() - playbackStartTime) / 1000.0

            // Fires every event already due, so several fire in one tick when their timestamps
            // fall within the same interval or after a late wake-up.
            while (currentEventIndex < mergedEvents.size) {
                val event = mergedEvents[currentEventIndex]
                if (event.timestamp <= elapsedTime) {
                    triggerEvent(event)
                    currentEventIndex++
                } else {
                    break
                }
            }

            onPositionUpdate?.invoke(elapsedTime, totalDuration)

            // High precision delay - check every X ms
            delay(PLAYBACK_PRECISION_MS)
        }

        // Also true when the loop exits because a seek moved the index to the end.
        if (currentEventIndex >= mergedEvents.size) {
            Log.d(TAG, "Playback finished")
            // The media tracks end with the last event. A project of media tracks alone has no
            // event to end them and finishes at once, so its media plays on until stop().
            if (mergedEvents.isNotEmpty()) stop()
            // When stop() ran just above, it cancelled this very job. The code keeps running
            // because nothing below suspends, so the callback still fires, on the Default thread.
            currentState = PlaybackState.STOPPED
            currentEventIndex = 0
            pausedPosition = 0L
            onPlaybackFinished?.invoke()
        }
    }

    override fun pause() {
        if (currentState != PlaybackState.PLAYING) return

        // Elapsed wall time becomes the held position; play() later rebuilds the start time from
        // it.
        pausedPosition = System.currentTimeMillis() - playbackStartTime
        currentState = PlaybackState.PAUSED
        // The event index is left as is, so resuming continues with the next unplayed event.
        playbackJob?.cancel()
        playbackJob = null

        pauseMediaPlayback()

        Log.d(TAG, "Paused playback at event index: $currentEventIndex, position: ${pausedPosition}ms")
    }

    override fun seekTo(positionSeconds: Double) {
        // A seek while playing is done as pause, reposition, then resume. A seek in any other
        // state only repositions and leaves the state unchanged.
        val wasPlaying = currentState == PlaybackState.PLAYING

        if (wasPlaying) {
            pause()
        }

        // Events exactly at the target count as played. With timestamps 1.0, 2.0, 2.0, 3.5, a seek
        // to 2.0 gives index 3.
        currentEventIndex = mergedEvents.indexOfFirst { it.timestamp > positionSeconds }
        // No later event means nothing remains, so the next play() finishes at once.
        if (currentEventIndex == -1) {
            currentEventIndex = mergedEvents.size
        }

        playbackStartTime = System.currentTimeMillis() - (positionSeconds * 1000).toLong()
        // Both fields are set so that either resume path in play() starts from this position.
        pausedPosition = (positionSeconds * 1000).toLong()

        seekMediaPlayback(positionSeconds)

        Log.d(TAG, "Seeked to ${positionSeconds}s, event index: $currentEventIndex")

        onPositionUpdate?.invoke(positionSeconds, getTotalDuration())

        if (wasPlaying) {
            play()
        }
    }

    override fun stop() {
        // The media job is cancelled before players are released. A job still preparing a player
        // then sees itself inactive under the lock and drops it.
        mediaJob?.cancel()
        mediaJob = null
        stopMediaPlayback()
        currentState = PlaybackState.STOPPED
        playbackJob?.cancel()
        playbackJob = null
        // Index and position go back to zero, so the next play() starts from the beginning.
        currentEventIndex = 0
        pausedPosition = 0L
        Log.d(TAG, "Stopped playback")
    }

    override val currentPosition: Double
        get() {
            return if (currentState == PlaybackState.PLAYING || currentState == PlaybackState.PAUSED) {
                val elapsed = timelineSeconds()
                val totalDuration = getTotalDuration()
                // Clamped to the total, for example 12.3 s elapsed with a 12.0 s total reports
                // 12.0.
                if (elapsed > totalDuration) totalDuration else elapsed
            } else {
                0.0
            }
        }

    /**
     * Where the timeline stands: held at the paused position while paused, otherwise the wall time
     * since the (shifted) start.
     */
    private fun timelineSeconds(): Double = if (currentState == PlaybackState.PAUSED) {
        pausedPosition / 1000.0
    } else {
        (System.currentTimeMillis() - playbackStartTime) / 1000.0
    }

    /**
     * Recomputed from the loaded recording or project on each read.
     */
    override val duration: Double
        get() = getTotalDuration()

    override fun cleanup() {
        stop()
        currentRecording = null
        currentProject = null
        mediaTracks = emptyList()
        mergedEvents = emptyList()
        // Callbacks are cleared so no listener is invoked after cleanup.
        onPositionUpdate = null
        onPlaybackFinished = null
    }

    private suspend fun startMediaPlayback() = withContext(Dispatchers.IO) {
        context ?: return@withContext

        // Releases any players left from an earlier start before new ones are created.
        stopMediaPlayback()

        mediaTracks.forEach { track ->
            val mediaPlayer = MediaPlayer()
            try {

                when (track.type) {
                    TrackType.LOOP -> {
                        track.loopUrl?.let { url ->
                            val cacheDir = File(context.cacheDir, "loops")
                            cacheDir.mkdirs()
                            // Cache files are keyed by the URL's hash, so a loop already cached is
                            // not downloaded again.
                            val filename = url.hashCode().toString() + ".mp3"
                            val localFile = File(cacheDir, filename)

                            if (!localFile.exists()) {
                                Log.d(TAG, "Downloading loop: $url")
                                val connection = URL(url)
                                // Written under a temporary name so only a complete download
                                // takes the cache name.
                                val partFile = File(cacheDir, "$filename.part")
                                connection.openStream().use { input ->
                                    partFile.outputStream().use { output ->
                                        input.copyTo(output)
                                    }
                                }
                                partFile.renameTo(localFile)
                            }

                            mediaPlayer.setDataSource(localFile.absolutePath)
                            // Loop tracks repeat until stopped, paused or the last event has
                            // played.
                            mediaPlayer.isLooping = true
                        }
                    }
                    TrackType.MUSIC -> {
                        track.musicUri?.let { uriString ->
                            mediaPlayer.setDataSource(context, Uri.parse(uriString))
                        }
                    }
                    else -> return@forEach
                }

                // prepare() blocks until the source is ready, which is why this runs on the IO
                // dispatcher.
                mediaPlayer.prepare()
                mediaPlayer.setVolume(track.volume, track.volume)

                val timelinePosition = timelineSeconds()
                // The start point within the source is how far the timeline has run past the track
                // start, plus the source offset. With the timeline at 2.0, track start 4.0 and
                // offset 1.5, it is 0 + 1.5 = 1.5 s, so the player waits at 1500 ms.
                val startPosition = (timelinePosition - track.startTimeSeconds).coerceAtLeast(0.0) + track.sourceOffsetSeconds
                val startPositionMs = (startPosition * 1000).toInt()
                if (startPositionMs > 0) {
                    mediaPlayer.seekTo(startPositionMs)
                    Log.d(TAG, "🎯 Seeked ${track.name} to ${startPosition}s (timeline: ${timelinePosition}s, track start: ${track.startTimeSeconds}s, sourceOffset: ${track.sourceOffsetSeconds}s)")
                }
                // Same monitor as stopMediaPlayback. A player is either added before a stop
                // releases the list, or found inactive here after the cancel and released.
                synchronized(this@EventPlaybackEngine) {
                    // A stop while this track was preparing cancels the job; the player is then
                    // dropped instead of kept.
                    if (!isActive) {
                        mediaPlayer.release()
                        return@forEach
                    }
                    mediaPlayers.add(mediaPlayer)
                    mediaPlayerTracks[mediaPlayer] = track
                }
                // Starts when the timeline reaches the track; while paused it waits for resume.
                launch {
                    // The start waits until the timeline reaches the track and playback is not
                    // paused. It runs as a child of this job, so a stop cancels it too.
                    while (currentState == PlaybackState.PAUSED || timelineSeconds() < track.startTimeSeconds) {
                        delay(PLAYBACK_PRECISION_MS)
                    }
                    synchronized(this@EventPlaybackEngine) {
                        try {
                            // Re-checked under the lock: a stop may have released the player, or a
                            // resume may already have started it.
                            if (currentState != PlaybackState.PAUSED && mediaPlayers.contains(mediaPlayer) && !mediaPlayer.isPlaying) {
                                val systemTime = System.nanoTime()
                                mediaPlayer.start()
                                Log.d(TAG, "▶️ Started media playback: ${track.name} at position ${startPosition}s, systemTime: $systemTime")
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "Error starting media playback for ${track.name}", e)
                        }
                    }
                }

            } catch (e: Exception) {
                mediaPlayer.release()
                Log.e(TAG, "Error starting media playback for ${track.name}", e)
            }
        }
    }

    @Synchronized
    private fun seekMediaPlayback(positionSeconds: Double) {
        // Maps the timeline position into each source. At 10.0 s with track start 4.0 and offset
        // 1.5 the player goes to 7.5 s. Negative results clamp to 0 ms.
        mediaPlayers.forEachIndexed { index, mediaPlayer ->
            try {
                // Each player is paired with the track it was created for; a player with no
                // matching track is skipped.
                val track = mediaPlayerTracks[mediaPlayer] ?: return@forEachIndexed
                val sourcePosition = positionSeconds - track.startTimeSeconds + track.sourceOffsetSeconds
                val positionMs = (sourcePosition * 1000).toInt().coerceAtLeast(0)
                mediaPlayer.seekTo(positionMs)
                Log.d(TAG, "🎯 Seek ${track.name}: timeline=${positionSeconds}s → source=${sourcePosition}s (offset=${track.sourceOffsetSeconds}s)")
            } catch (e: Exception) {
                Log.e(TAG, "Error seeking media", e)
            }
        }
    }

    /**
     * Each player is released, so the list and map are emptied afterwards; a failing player is
     * logged and the rest are still released.
     */
    @Synchronized
    private fun stopMediaPlayback() {
        mediaPlayers.forEach { mediaPlayer ->
            try {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.stop()
                }
                mediaPlayer.release()
            } catch (e: Exception) {
                Log.e(TAG, "Error stopping media", e)
            }
        }
        mediaPlayers.clear()
        mediaPlayerTracks.clear()
    }

    /**
     * Players keep their source position, so resumeMediaPlayback continues from where they
     * stopped.
     */
    @Synchronized
    private fun pauseMediaPlayback() {
        mediaPlayers.forEach { mediaPlayer ->
            try {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error pausing media", e)
            }
        }
    }

    /**
     * Restarts every player in the list that is not playing.
     */
    @Synchronized
    private fun resumeMediaPlayback() {
        mediaPlayers.forEach { mediaPlayer ->
            try {
                if (!mediaPlayer.isPlaying) {
                    mediaPlayer.start()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error resuming media", e)
            }
        }
    }

    private fun triggerEvent(event: RecordingEvent) {
        try {
            // "pad_3" becomes 3, minus one gives pad 2. "pad_0" gives -1 and is rejected, and an
            // ID whose remainder is not a number gives null. An ID without the prefix, such as
            // "5", still maps, to 4.
            val pad = event.instrumentId.removePrefix("pad_").toIntOrNull()?.minus(1)
            if (pad != null && pad >= 0) {
                InstrumentPlayerManager.trigger(pad)
                Log.v(TAG, "Triggered ${event.instrumentId} at ${event.timestamp}s")
            } else {
                Log.w(TAG, "Invalid instrument ID: ${event.instrumentId}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to trigger event: ${event.instrumentId}", e)
        }
    }
}
