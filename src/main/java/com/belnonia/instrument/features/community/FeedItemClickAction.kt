/*
 * Sends a click on a feed item to the one selection callback that matches its type, passing the
 * typed payload stored in the item. The class is itself a no-argument function, so it can be
 * passed directly as a click listener.
 */
package com.belnonia.instrument.features.community

import com.belnonia.instrument.features.community.models.FeedItem
import com.belnonia.instrument.features.community.models.FeedItemType
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedPost
import com.belnonia.instrument.features.community.models.PublishedRecording

/**
 * Invoca a ação de seleção baseada no tipo de item
 */
class FeedItemClickAction(
    private val feedItem: FeedItem,
    private val onKitSelected: (PublishedKit) -> Unit,
    private val onRecordingSelected: (PublishedRecording) -> Unit,
    private val onPostSelected: (PublishedPost) -> Unit
) : () -> Unit {
    override fun invoke() {
        when (feedItem.type) {
            // When the payload for the item's type is null, no callback runs and the click does
            // nothing. Payloads of other types are ignored even if present.
            FeedItemType.KIT -> feedItem.kit?.let(onKitSelected)
            FeedItemType.RECORDING -> feedItem.recording?.let(onRecordingSelected)
            FeedItemType.POST -> feedItem.post?.let(onPostSelected)
        }
    }
}
