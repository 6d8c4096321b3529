package com.belnonia.instrument.features.play.recordings

import kotlinx.serialization.Serializable

/**
 * Represents a recorded playing session
 */
@Serializable
data class RecordingSession(
    val id: String,
    val name: String,
    val kitId: String,
    val kitType: String = "DEFAULT",
    val bpm: Int = 120,
    val createdAt: Long,
    val durationSeconds: Double,
    val events: List<RecordingEvent>,
)
