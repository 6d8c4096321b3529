/*
 * Serializable recording project whose stored metadata sits beside derived views over its tracks.
 * Duration comes from track end times, and the session helpers all build on the filtered list from
 * getAllRecordingSessions.
 */
package com.belnonia.instrument.features.play.recordings

import kotlinx.serialization.Serializable

@Serializable
data class RecordingProject(
    val id: String,
    val name: String,
    val kitId: String,
    val kitType: String = "DEFAULT",
    val bpm: Int = 120,
    val createdAt: Long,
    val updatedAt: Long,
    val tracks: List<TimelineTrack> = emptyList(),
    val totalDurationSeconds: Double = 0.0,
    val isPublished: Boolean = false,
    val publishedAt: Long? = null
) {
    fun calculateTotalDuration(): Double {
        if (tracks.isEmpty()) return totalDurationSeconds
        
        // With tracks present the stored duration is ignored: ends of 3.5 and 8.0 give 8.0.
        return tracks.maxOfOrNull { it.endTimeSeconds } ?: totalDurationSeconds
    }
    
    fun getAllRecordingSessions(): List<RecordingSession> {
        // Keeps RECORDING tracks that actually carry a session.
        return tracks
            .filter { it.type == TrackType.RECORDING }
            .mapNotNull { it.recordingSession }
    }
    
    fun getPrimaryRecordingSession(): RecordingSession? {
        // Track order decides; null when no session exists.
        return getAllRecordingSessions().firstOrNull()
    }
    
    fun getTotalEventCount(): Int {
        return getAllRecordingSessions().sumOf { it.events.size }
    }
}
