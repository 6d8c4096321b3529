package com.belnonia.instrument.features.community.models

/**
 * Published recording in community
 */
data class PublishedRecording(
    val id: String,
    val title: String,
    val description: String,
    val audioUrl: String? = null,
    val waveformData: List<Float> = emptyList(),
    val durationMs: Long = 0L,
    val author: CommunityUser,
    val kitUsed: PublishedKit? = null, // Reference to kit if used
    val tags: List<ContentTag> = emptyList(),
    val likesCount: Int = 0,
    val commentsCount: Int = 0,
    val playsCount: Int = 0,
    val isLiked: Boolean = false,
    val publishedAt: Long = System.currentTimeMillis()
)
