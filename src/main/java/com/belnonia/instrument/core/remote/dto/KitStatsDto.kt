/*
 * Carries per-kit like, save, comment and rating totals decoded from snake_case JSON keys.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only kit_id is required; absent counts decode as 0, absent name, profile_id or avg_rating as
 * null.
 */
@Serializable
data class KitStatsDto(
    @SerialName("kit_id") val kitId: String,
    @SerialName("profile_id") val profileId: String? = null,
    val name: String? = null,
    @SerialName("likes_count") val likesCount: Long = 0,
    @SerialName("saves_count") val savesCount: Long = 0,
    @SerialName("comments_count") val commentsCount: Long = 0,
    @SerialName("avg_rating") val avgRating: Double? = null,
    @SerialName("ratings_count") val ratingsCount: Long = 0,
)
