/*
 * Selects a feed item by calling only the callback for its type, handing over that type's payload.
 * The object is a plain () -> Unit, so callers can invoke it without knowing which payload the
 * item holds.
 */
package com.belnonia.instrument.features.community

import com.belnonia.instrument.features.community.models.FeedItem
import com.belnonia.instrument.features.community.models.FeedItemType
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedPost
import com.belnonia.instrument.features.community.models.PublishedRecording

/**
 * Rotina que delega a seleção do item conforme o tipo.
 */
class FeedItemSelectAction(
    private val feedItem: FeedItem,
    private val onKitSelected: (PublishedKit) -> Unit,
    private val onRecordingSelected: (PublishedRecording) -> Unit,
    private val onPostSelected: (PublishedPost) -> Unit
) : () -> Unit {
    override fun invoke() {
        when (feedItem.type) {
            // A null payload for the matching type skips the callback entirely. For example, a
            // RECORDING item whose recording is null selects nothing.
            FeedItemType.KIT -> feedItem.kit?.let(onKitSelected)
            FeedItemType.RECORDING -> feedItem.recording?.let(onRecordingSelected)
            FeedItemType.POST -> feedItem.post?.let(onPostSelected)
        }
    }
}
