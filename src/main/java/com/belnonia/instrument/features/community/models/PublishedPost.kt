package com.belnonia.instrument.features.community.models

/**
 * Post published in community
 */
data class PublishedPost(
    val id: String,
    val text: String,
    val author: CommunityUser,
    val likesCount: Int = 0,
    val commentsCount: Int = 0,
    val isLiked: Boolean = false,
    val publishedAt: Long = System.currentTimeMillis()
)
