/*
 * Serializable data record describing one recording's id, name, kit, creation time, duration and
 * event count.
 */
package com.belnonia.instrument.features.play.recordings

import kotlinx.serialization.Serializable

@Serializable
data class RecordingMetadata(
    val id: String,
    val name: String,
    val kitId: String,
    val createdAt: Long,
    val durationSeconds: Double,
    val eventCount: Int
)
