/*
 * Renders one staggered-grid entry by index, choosing the card width from the column count and
 * wiring its select, like and comments callbacks. The liked state comes from whichever of kit,
 * recording or post matches the item's type. The in-progress flag is read from the shared
 * loadingLikes map. With one column the card is centred at half width; otherwise it fills its
 * column. Handlers are remembered, so recomposition reuses them until their keys change.
 */
package com.belnonia.instrument.features.community

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.community.components.FeedItemCardMasonry
import com.belnonia.instrument.features.community.models.CommunityUser
import com.belnonia.instrument.features.community.models.FeedItem
import com.belnonia.instrument.features.community.models.FeedItemType
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedPost
import com.belnonia.instrument.features.community.models.PublishedRecording
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Feed item composable for the staggered grid.
 */
internal class FeedItemContent(
    private val items: List<FeedItem>,
    private val columnCount: Int,
    private val onKitSelected: (PublishedKit) -> Unit,
    private val onRecordingSelected: (PublishedRecording) -> Unit,
    private val onPostSelected: (PublishedPost) -> Unit,
    private val currentUser: User?,
    private val coroutineScope: CoroutineScope,
    private val viewModel: CommunityViewModel,
    private val onCommentsClick: (String, String) -> Unit,
    private val onAuthorClick: (CommunityUser) -> Unit,
    private val loadingLikes: MutableState<Map<String, Boolean>>
) {

    /**
     * Called with the grid's item scope and a position.
     */
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val item = items[index]

        // A type whose matching model is null counts as not liked, because null == true is false;
        // for example, a KIT item with kit null yields false.
        val isLiked = when (item.type) {
            FeedItemType.KIT       -> item.kit?.isLiked == true
            FeedItemType.RECORDING -> item.recording?.isLiked == true
            FeedItemType.POST      -> item.post?.isLiked == true
        }
        // An id absent from the map gives null, so only an explicit true entry marks the card as
        // liking in progress.
        val isLoading = loadingLikes.value[item.id] == true

        // Exactly one column takes the centred half-width layout; any other count, including zero,
        // takes the stretched branch.
        if (columnCount == 1) {
            // 1-col: center cards at 50% width
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // The remember keys are the item and the three callbacks, so a new handler is
                // built only when one of them changes.
                val onSelect = remember(item, onKitSelected, onRecordingSelected, onPostSelected) {
                    FeedItemSelectAction(item, onKitSelected, onRecordingSelected, onPostSelected)
                }
                val onLike = remember(currentUser, coroutineScope, item, viewModel) {
                    LikeClickAction(currentUser, coroutineScope, item, loadingLikes, viewModel)
                }
                val onComments = remember(item, onCommentsClick) {
                    CommentsClickAction(item, onCommentsClick)
                }
                // fillMaxWidth(0.5f) takes half of the Box's full width; for example, a 400 dp row
                // gives a 200 dp card.
                FeedItemCardMasonry(
                    item = item,
                    onSelect = onSelect,
                    onLike = onLike,
                    onComments = onComments,
                    onAuthorClick = onAuthorClick,
                    isLiked = isLiked,
                    isLiking = isLoading,
                    modifier = Modifier.fillMaxWidth(0.5f)
                )
            }
        } else {
            // Multi-column: stretch to fill column width
            val onSelect = remember(item, onKitSelected, onRecordingSelected, onPostSelected) {
                FeedItemSelectAction(item, onKitSelected, onRecordingSelected, onPostSelected)
            }
            val onLike = remember(currentUser, coroutineScope, item, viewModel) {
                {
                    // With no signed-in user the click does nothing, since there is no user id to
                    // pass to the toggle.
                    if (currentUser != null) {
                        coroutineScope.launch {
                            // Adding the id before the suspend call lets the card show isLiking
                            // while the toggle runs; for example, an empty map becomes {id to
                            // true}.
                            loadingLikes.value = loadingLikes.value + (item.id to true)
                            when (item.type) {
                                // Each branch passes the model's id, the user id and its current
                                // isLiked; a null model skips the call.
                                FeedItemType.KIT       -> item.kit?.let { viewModel.toggleKitLike(it.id, currentUser.id, it.isLiked) }
                                FeedItemType.RECORDING -> item.recording?.let { viewModel.toggleRecordingLike(it.id, currentUser.id, it.isLiked) }
                                FeedItemType.POST      -> item.post?.let { viewModel.togglePostLike(it.id, currentUser.id, it.isLiked) }
                            }
                            // Removing the id after the toggle returns sets isLiking back to
                            // false. A new map is assigned rather than mutated, so the state
                            // change is observed.
                            loadingLikes.value = loadingLikes.value - item.id
                        }
                    }
                }
            }
            val onComments = remember(item, onCommentsClick) {
                {
                    // Maps the type to the lowercase label passed as the second argument to
                    // onCommentsClick, with the item id as the first.
                    val commentType = when (item.type) {
                        FeedItemType.KIT       -> "kit"
                        FeedItemType.RECORDING -> "recording"
                        FeedItemType.POST      -> "post"
                    }
                    onCommentsClick(item.id, commentType)
                }
            }
            FeedItemCardMasonry(
                item = item,
                onSelect = onSelect,
                onLike = onLike,
                onComments = onComments,
                onAuthorClick = onAuthorClick,
                isLiked = isLiked,
                isLiking = isLoading,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
