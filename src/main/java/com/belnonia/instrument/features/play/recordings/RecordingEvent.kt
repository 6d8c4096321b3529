package com.belnonia.instrument.features.play.recordings

import kotlinx.serialization.Serializable

/**
 * Represents a single instrument hit event during recording
 */
@Serializable
data class RecordingEvent(
    val timestamp: Double, // Offset from recording start
    val instrumentId: String,
    val velocity: Float = 1.0f
)
