@file:JvmName("RecordingProjectKt")

package com.belnonia.instrument.features.play.recordings

fun RecordingProject.calculateRealDuration(): Double {
    // No tracks: fall back to the stored duration
    if (tracks.isEmpty()) return totalDurationSeconds
    
    // Any non-recording track: use the latest recording track end, at least 600 seconds
    if (tracks.any { it.type != TrackType.RECORDING }) {
        // Ends of non-recording tracks never count toward this duration.
        val backtrackRealDuration = tracks
            .filter { it.type == TrackType.RECORDING }
            .maxOfOrNull { it.endTimeSeconds } ?: 0.0
        // A recording end of 45.0, or no recording tracks (0.0), gives 600.0; a 700.0 end gives
        // 700.0.
        return maxOf(backtrackRealDuration, 600.0)
    }
    
    // Only recording tracks: use the latest track end
    return tracks.maxOfOrNull { it.endTimeSeconds } ?: totalDurationSeconds
}
