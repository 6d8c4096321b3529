/*
 * Toggles the like on a feed item through the view model and flags that item's id as loading in a
 * shared map state. The work runs in a coroutine on the given scope. The map is replaced rather
 * than edited, so assigning a new value is what publishes each change to observers.
 */
package com.belnonia.instrument.features.community

import androidx.compose.runtime.MutableState
import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.community.models.FeedItem
import com.belnonia.instrument.features.community.models.FeedItemType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Rotina executada ao alternar a curtida de um item.
 */
class LikeClickAction(
    private val currentUser: User?,
    private val scope: CoroutineScope,
    private val feedItem: FeedItem,
    private val loadingLikes: MutableState<Map<String, Boolean>>,
    private val viewModel: CommunityViewModel
) : () -> Unit {
    override fun invoke() {
        // With no signed-in user the click does nothing, and no loading flag is set.
        val resolvedUser = currentUser ?: return
        scope.launch {
            val initialLoadingLikes = loadingLikes.value
            val loadingKey = feedItem.id
            // Copies the current map and adds this item, so {"a": true} becomes {"a": true, "b":
            // true} when item "b" is clicked.
            val nextLoadingLikes = buildMap {
                putAll(initialLoadingLikes)
                put(loadingKey, true)
            }
            loadingLikes.value = nextLoadingLikes
            when (feedItem.type) {
                // The item's current isLiked value is passed along with the content id and user
                // id. A null payload for the type skips the toggle, but the flag is still cleared
                // below.
                FeedItemType.KIT -> feedItem.kit?.let { kit ->
                    viewModel.toggleKitLike(kit.id, resolvedUser.id, kit.isLiked)
                }
                FeedItemType.RECORDING -> feedItem.recording?.let { recording ->
                    viewModel.toggleRecordingLike(recording.id, resolvedUser.id, recording.isLiked)
                }
                FeedItemType.POST -> feedItem.post?.let { post ->
                    viewModel.togglePostLike(post.id, resolvedUser.id, post.isLiked)
                }
            }
            // Reads the state again instead of reusing the first snapshot, so flags added by other
            // clicks in the meantime are kept. Only this item's key is dropped.
            val currentLoadingLikes = loadingLikes.value
            val finalLoadingLikes = buildMap {
                putAll(currentLoadingLikes)
                remove(loadingKey)
            }
            loadingLikes.value = finalLoadingLikes
        }
    }
}
