package com.belnonia.instrument.features.community

import com.belnonia.instrument.features.community.models.FeedItem

/**
 * Stable item key for the feed staggered grid.
 */
internal class FeedItemKey(
    private val key: (FeedItem) -> String,
    private val items: List<FeedItem>
) : (Int) -> String {
    /**
     * The index must be within items. The returned string serves as the grid key, so it should be
     * unique per item.
     */
    override fun invoke(index: Int): String = key(items[index])
}
