/*
 * Adapts a per-item span function to the index-based span lambda the staggered grid expects,
 * looking up items[index] first; out-of-range indexes throw.
 */
package com.belnonia.instrument.features.community

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import com.belnonia.instrument.features.community.models.FeedItem

/**
 * Span provider for the feed staggered grid.
 */
internal class FeedItemSpan(
    private val span: (FeedItem) -> StaggeredGridItemSpan,
    private val items: List<FeedItem>
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan = span(items[index])
}
