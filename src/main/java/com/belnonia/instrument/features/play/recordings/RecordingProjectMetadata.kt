package com.belnonia.instrument.features.play.recordings

import kotlinx.serialization.Serializable

/**
 * Lightweight metadata for listing projects without loading full event data.
 */
@Serializable
data class RecordingProjectMetadata(
  val id: String,
  val name: String,
  val kitId: String,
  val createdAt: Long,
  val updatedAt: Long,
  val durationSeconds: Double,
  val trackCount: Int,
  val eventCount: Int,
  val isPublished: Boolean = false,
  val publishedAt: Long? = null
)
