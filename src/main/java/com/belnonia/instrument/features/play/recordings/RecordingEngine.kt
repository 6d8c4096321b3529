/*
 * Captures a timed take of instrument hits and packages it as a multi-track project.
 * startRecording fixes a monotonic start time and the kit details. recordEvent appends hits
 * stamped in seconds from that start. stopRecording turns the collected hits, plus an optional
 * background loop and music, into a RecordingProject and then clears everything. The state field
 * gates recordEvent, stopRecording and getCurrentRecordingTime, and cancelRecording drops a take
 * without producing a project.
 */
package com.belnonia.instrument.features.play.recordings

import android.os.SystemClock
import android.util.Log

import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.play.Music

import java.util.UUID

class RecordingEngine {
    private var state: RecordingState = RecordingState.IDLE
    private var recordingId: String? = null
    private var kitId: String? = null
    private var kitType: String = "DEFAULT"
    /**
     * Taken from elapsedRealtimeNanos, a monotonic clock, so wall-clock changes do not shift event
     * timestamps or the duration.
     */
    private var startTimeNanos: Long = 0L
    /**
     * Seconds into the background loop or music where this take began; it is copied into each
     * background track at stop.
     */
    private var backgroundTrackOffsetSeconds: Double = 0.0
    /**
     * Cleared at every start, stop and cancel, so hits never carry over from one take to the next.
     */
    private val events = mutableListOf<RecordingEvent>()

    companion object {
        private const val TAG = "RecordingEngine"
    }

    fun getState(): RecordingState = state

    fun startRecording(kitId: String, kitType: String = "DEFAULT", trackOffsetSeconds: Double = 0.0): String {
        // Starting over an active take ends it through stopRecording with the default name and no
        // background tracks; the project that call returns is not kept.
        if (state == RecordingState.RECORDING) {
            Log.w(TAG, "Already recording, stopping current recording first")
            stopRecording()
        }

        // Generate a new recording ID
        recordingId = UUID.randomUUID().toString()

        // Kit details are held here for the session and project built at stop.
        this.kitId = kitId
        this.kitType = kitType
        this.startTimeNanos = SystemClock.elapsedRealtimeNanos()
        this.backgroundTrackOffsetSeconds = trackOffsetSeconds
        this.events.clear()
        this.state = RecordingState.RECORDING

        Log.d(TAG, "Started recording: $recordingId with kit: $kitId (type: $kitType), trackOffset: ${trackOffsetSeconds}s, startTimeNanos: $startTimeNanos")
        // The same id becomes the project id at stop, so callers can match the finished project to
        // this take.
        return recordingId!!
    }

    fun recordEvent(instrumentId: String, velocity: Float = 1.0f) {
        if (state != RecordingState.RECORDING) {
            return
        }

        // Seconds since start; for example, 1_500_000_000 ns elapsed gives 1.5.
        val timestamp = (SystemClock.elapsedRealtimeNanos() - startTimeNanos) / 1_000_000_000.0
        val event = RecordingEvent(
            timestamp = timestamp,
            instrumentId = instrumentId,
            velocity = velocity
        )

        events.add(event)
        Log.v(TAG, "Recorded event: $instrumentId at ${timestamp}s")
    }

    /**
     * Returns null when no take is active. Tracks are ordered loop, then music, then the recorded
     * hits. Both background tracks start at the offset captured at start, and bpm is fixed at 120.
     */
    fun stopRecording(name: String = "Untitled Recording", backgroundLoop: Loop? = null, backgroundMusic: Music? = null): RecordingProject? {
        if (state != RecordingState.RECORDING) {
            Log.w(TAG, "Not recording, cannot stop")
            return null
        }

        val stopTimeNanos = SystemClock.elapsedRealtimeNanos()
        val elapsedNanos = stopTimeNanos - startTimeNanos
        // Uses the same clock and start as event timestamps, so every recorded hit falls at or
        // before this duration.
        val duration = elapsedNanos / 1_000_000_000.0

        // Create recording session with proper name and kit info
        val session = RecordingSession(
            id = UUID.randomUUID().toString(),
            name = "${name} - Track 1",
            kitId = kitId!!,
            kitType = kitType,
            createdAt = System.currentTimeMillis(),
            durationSeconds = duration,
            events = events.toList()
        )

        // Create main recording track
        val recordingTrack = TimelineTrack(
            UUID.randomUUID().toString(),
            TrackType.RECORDING,
            "Recording Track",
            0.0,
            session,
            null,
            null,
            null,
            null,
            0.0,
            1.0f,
            false,
            false
        )

        // Create background tracks if provided
        val tracks = mutableListOf<TimelineTrack>()

        // Add background loop track if provided
        backgroundLoop?.let { loop ->
            tracks.add(TimelineTrack(
                UUID.randomUUID().toString(),
                TrackType.LOOP,
                loop.name,
                0.0,
                null,
                null,
                null,
                null,
                loop.audioUrl,
                backgroundTrackOffsetSeconds, // Use precise offset captured at recording start
                1.0f,
                false,
                false
            ))
        }

        // Add background music track if provided
        backgroundMusic?.let { musicTrack ->
            tracks.add(TimelineTrack(
                UUID.randomUUID().toString(),
                TrackType.MUSIC,
                musicTrack.name,
                0.0,
                null,
                null,
                musicTrack.uri.toString(),
                null,
                null,
                backgroundTrackOffsetSeconds, // Use precise offset captured at recording start
                1.0f,
                false,
                false
            ))
        }

        // Add the main recording track
        tracks.add(recordingTrack)

        // Created and updated share one timestamp
        val currentTimeMillis = System.currentTimeMillis()

        // Create recording project
        val project = RecordingProject(
            id = recordingId!!,
            name = name,
            kitId = kitId!!,
            kitType = kitType,
            bpm = 120,
            createdAt = currentTimeMillis,
            updatedAt = currentTimeMillis,
            tracks = tracks,
            totalDurationSeconds = duration
        )

        Log.d(TAG, "Stopped recording: $recordingId, duration: ${duration}s, events: ${events.size}")

        // Reset state
        state = RecordingState.IDLE
        // Clearing here leaves the project intact because the session received its own toList copy
        // of events.
        recordingId = null
        kitId = null
        kitType = "DEFAULT"
        backgroundTrackOffsetSeconds = 0.0
        events.clear()

        return project
    }

    /**
     * Discards the active take without building a project; it does nothing when idle.
     */
    fun cancelRecording() {
        if (state == RecordingState.RECORDING) {
            Log.d(TAG, "Cancelled recording: $recordingId")
            state = RecordingState.IDLE
            recordingId = null
            kitId = null
            backgroundTrackOffsetSeconds = 0.0
            events.clear()
        }
    }

    /**
     * Reads zero once a take is stopped or cancelled, since both clear events.
     */
    fun getEventCount(): Int = events.size

    fun getCurrentRecordingTime(): Double {
        if (state != RecordingState.RECORDING) {
            return 0.0
        }
        // Live elapsed seconds, computed the same way as event timestamps.
        return (SystemClock.elapsedRealtimeNanos() - startTimeNanos) / 1_000_000_000.0
    }
}
