package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// A post with its like and comment counts.

@Serializable
data class PostStatsDto(
    @SerialName("post_id") val postId: String,
    @SerialName("profile_id") val profileId: String? = null,
    val text: String? = null,
    @SerialName("likes_count") val likesCount: Long = 0L,
    @SerialName("comments_count") val commentsCount: Long = 0L
)
