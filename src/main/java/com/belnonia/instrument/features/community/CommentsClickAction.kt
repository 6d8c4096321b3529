/*
 * Turns a feed item into the id and type string that the comments handler expects. The class is
 * itself a no-argument function, so it can be passed straight to a click handler.
 */
package com.belnonia.instrument.features.community

import com.belnonia.instrument.features.community.models.FeedItem
import com.belnonia.instrument.features.community.models.FeedItemType

/**
 * Rotina executada ao clicar em comentários de um item.
 */
class CommentsClickAction(
    private val feedItem: FeedItem,
    private val onCommentsClick: (String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // This when is used as a value, so it must cover every FeedItemType; a new type will not
        // compile here until it is given a string.
        val contentType = when (feedItem.type) {
            FeedItemType.KIT -> "kit"
            FeedItemType.RECORDING -> "recording"
            FeedItemType.POST -> "post"
        }
        onCommentsClick(feedItem.id, contentType)
    }
}
