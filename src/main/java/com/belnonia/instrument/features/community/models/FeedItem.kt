/*
 * Wraps one kit, recording or post so the feed can read author, title, description, counts, like
 * state and tags uniformly; each getter picks its source by type.
 */
package com.belnonia.instrument.features.community.models

/**
 * Wrapper for items shown in the feed.
 */
data class FeedItem(
    val id: String,
    val type: FeedItemType,
    val kit: PublishedKit? = null,
    val recording: PublishedRecording? = null,
    val post: PublishedPost? = null,
    val publishedAt: Long = System.currentTimeMillis()
) {
    /**
     * Every getter reads only the payload matching type and force-unwraps it, so that payload must
     * be non-null or reading throws.
     */
    val author: CommunityUser
        get() = when (type) {
            FeedItemType.KIT -> kit!!.author
            FeedItemType.RECORDING -> recording!!.author
            FeedItemType.POST -> post!!.author
        }

    val title: String?
        get() = when (type) {
            FeedItemType.KIT -> kit!!.name
            FeedItemType.RECORDING -> recording!!.title
            // Post titles keep the first 50 characters and add an ellipsis only when longer: a
            // 60-character post becomes 50 characters plus '...'.
            FeedItemType.POST -> post!!.text.take(50) + if (post.text.length > 50) "..." else ""
        }

    val description: String?
        get() = when (type) {
            FeedItemType.KIT -> kit!!.description
            FeedItemType.RECORDING -> recording!!.description
            // Post descriptions are the full text, untruncated.
            FeedItemType.POST -> post!!.text
        }

    val likesCount: Int
        get() = when (type) {
            FeedItemType.KIT -> kit!!.likesCount
            FeedItemType.RECORDING -> recording!!.likesCount
            FeedItemType.POST -> post!!.likesCount
        }

    val commentsCount: Int
        get() = when (type) {
            FeedItemType.KIT -> kit!!.commentsCount
            FeedItemType.RECORDING -> recording!!.commentsCount
            FeedItemType.POST -> post!!.commentsCount
        }

    val isLiked: Boolean
        get() = when (type) {
            FeedItemType.KIT -> kit!!.isLiked
            FeedItemType.RECORDING -> recording!!.isLiked
            FeedItemType.POST -> post!!.isLiked
        }

    val tags: List<ContentTag>
        get() = when (type) {
            FeedItemType.KIT -> kit!!.tags
            FeedItemType.RECORDING -> recording!!.tags
            // Posts have no tag source, so their tags are always empty.
            FeedItemType.POST -> emptyList()
        }
}
