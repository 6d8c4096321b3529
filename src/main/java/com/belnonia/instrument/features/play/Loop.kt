package com.belnonia.instrument.features.play

import kotlinx.serialization.Serializable

/**
 * Represents a loop audio sample with metadata.
 *
 * @property id Unique identifier for the loop
 * @property name Display name of the loop
 * @property description Detailed description of the loop
 * @property audioUrl URL to fetch the loop audio file from
 * @property coverUrl Optional URL for the loop's cover image
 * @property durationSeconds Duration of the loop in seconds
 * @property bpm Tempo of the loop in beats per minute
 * @property key Musical key of the loop
 */
@Serializable
data class Loop(
    val id: String,
    val name: String,
    val description: String,
    val audioUrl: String,
    val coverUrl: String? = null,
    val durationSeconds: Double? = null,
    val bpm: Int? = null,
    val key: String? = null
)
