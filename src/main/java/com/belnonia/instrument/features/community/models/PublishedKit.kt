package com.belnonia.instrument.features.community.models

import com.belnonia.instrument.features.play.Kit

/**
 * Published kit in community
 */
data class PublishedKit(
    val id: String,
    val name: String,
    val description: String,
    val previewImageUrl: String? = null,
    val author: CommunityUser,
    val tags: List<ContentTag> = emptyList(),
    val likesCount: Int = 0,
    val commentsCount: Int = 0,
    val downloadsCount: Int = 0,
    val rating: Float = 0f,
    val ratingsCount: Int = 0,
    val isLiked: Boolean = false,
    val isSaved: Boolean = false,
    val publishedAt: Long = System.currentTimeMillis()
) {
    /**
     * Convert to Kit
     */
    fun toKit(): Kit {
        // Only identity, text, preview and author id carry over; counts, tags, rating and
        // like/save state are dropped.
        return Kit(
            id = id,
            name = name,
            description = description,
            coverUrl = previewImageUrl,
            profileId = author.id
        )
    }
}
