/*
 * Draws the card for the recording at a lazy list index and routes the card's actions to the view
 * model, logging analytics before play and publish. Items are read by index from the list given at
 * construction, so that list must match the item count the lazy list was given.
 */
package com.belnonia.instrument.features.play.recordings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belnonia.instrument.core.analytics.EventLog

/** Lazy list item content: shows the card of the recording at the given index. */
class RecordingItemContent(
    private val items: List<RecordingProjectMetadata>,
    private val onRecordingSelected: (String, String) -> Unit,
    private val viewModel: RecordingsListViewModel
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside the list throws, so the caller must pass an index below items.size.
        val item = items.get(index)
        // A card shows as playing only when the view model's current playing id equals this item's
        // id; share, delete and stop go straight to the view model without logging.
        RecordingItemCard(
            metadata = item,
            onClick = {
                val it = item.id
                onRecordingSelected(it, item.kitId)
            },
            onPlay = { id ->
                EventLog.playedOwnRecording(recordingId = id)
                viewModel.playRecording(id)
            },
            onStop = {
                viewModel.stopPlayback()
            },
            onShare = {
                viewModel.shareRecording(recordingId = it)
            },
            onPublish = { id, title, description ->
                EventLog.publishedRecording(recordingId = id)
                viewModel.publishRecording(
                    recordingId = id,
                    title = title,
                    description = description
                )
            },
            onDelete = {
                viewModel.deleteRecording(recordingId = it)
            },
            exportState = viewModel.exportState,
            publishState = viewModel.publishState,
            playbackState = viewModel.playbackLoadingState,
            isPlaying = viewModel.currentPlayingRecordingId == item.id
        )
    }
}
