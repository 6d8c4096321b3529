package com.belnonia.instrument.features.community

import com.belnonia.instrument.features.community.models.FeedItem

/**
 * Content type for the feed staggered grid.
 * All items map to null (single type).
 */
internal class FeedItemContentType(
    private val items: List<FeedItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read only so that an out-of-range index still throws. Every item then
        // reports the same null type.
        items[index]
        return null
    }
}
