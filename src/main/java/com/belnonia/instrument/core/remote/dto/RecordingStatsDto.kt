package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO for recording interaction statistics.
 *
 * Holds the counts for a recording:
 * - likes_count: Number of likes
 * - comments_count: Number of comments
 * - plays_count: Number of plays
 */
@Serializable
data class RecordingStatsDto(
    @SerialName("recording_id")
    val recordingId: String,
    @SerialName("profile_id")
    val profileId: String? = null,
    val title: String? = null,
    @SerialName("likes_count")
    val likesCount: Long = 0,
    @SerialName("comments_count")
    val commentsCount: Long = 0,
    @SerialName("plays_count")
    val playsCount: Long = 0
)
