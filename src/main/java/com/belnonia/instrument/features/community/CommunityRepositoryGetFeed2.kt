package com.belnonia.instrument.features.community

import com.belnonia.instrument.features.community.models.FeedItem

/**
 * Each source gets the same limit and offset. With limit 10, up to 30 items are merged and the
 * newest 10 kept.
 */
internal suspend fun CommunityRepository.getFeedBody(limit: Int, offset: Int, currentUserId: String?): List<FeedItem> {
        val kits = getPublishedKits(limit, offset, currentUserId)
        val recordings = getPublishedRecordings(limit, offset, currentUserId)
        val posts = getPublishedPosts(limit, offset, currentUserId)
        
        return (kits + recordings + posts)
            .sortedByDescending { it.publishedAt }
            .take(limit)
}
