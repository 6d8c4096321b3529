/*
 * Holds one serializable timeline track, with its source and mix settings; its duration depends on
 * type, taken from the recording session or fixed for music and loops, and end time adds it to the
 * start.
 */
package com.belnonia.instrument.features.play.recordings

import kotlinx.serialization.Serializable

@Serializable
data class TimelineTrack(
    val id: String,
    val type: TrackType,
    val name: String,
    val startTimeSeconds: Double = 0.0,
    val recordingSession: RecordingSession? = null,
    val musicPath: String? = null,
    val musicUri: String? = null,
    val loopId: String? = null,
    val loopUrl: String? = null,
    val sourceOffsetSeconds: Double = 0.0,
    val volume: Float = 1.0f,
    val isMuted: Boolean = false,
    val isSolo: Boolean = false
) {
    val duration: Double
        get() = when (type) {
            // A recording without a session has zero length.
            TrackType.RECORDING -> recordingSession?.durationSeconds ?: 0.0
            TrackType.MUSIC, TrackType.LOOP -> 3600.0 // fixed one-hour length
        }

    /**
     * For example, start 5.0 with a 12.5 s session ends at 17.5.
     */
    val endTimeSeconds: Double
        get() = startTimeSeconds + duration
}
