package com.belnonia.instrument.features.community

import androidx.compose.runtime.MutableState

import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.community.models.PublishedKit

private suspend fun toggleKitLikeForUser(
    model: CommunityViewModel,
    kit: PublishedKit,
    user: User,
    isLiked: MutableState<Boolean>,
    likesCount: MutableState<Int>,
) {
    // The current liked value is passed so the model knows which way to toggle.
    val ok = model.toggleKitLike(kit.id, user.id, isLiked.value)

    // Local state changes only on success. Liking at 4 gives 5, and unliking at 5 gives 4.
    if (ok) {
        isLiked.value = !isLiked.value
        likesCount.value = if (isLiked.value) {
            likesCount.value + 1
        } else {
            likesCount.value - 1
        }
    }
}

private suspend fun toggleKitInLibraryForUser(
    model: CommunityViewModel,
    kit: PublishedKit,
    user: User,
) {
    model.toggleKitInLibrary(kit.id, user.id)
}

private suspend fun postKitCommentForUser(
    model: CommunityViewModel,
    kitId: String,
    text: String,
    commentsCount: MutableState<Int>,
) {
    val ok = model.postComment(kitId, "kit", text)

    // The count is bumped locally, then the "kit" comments are reloaded.
    if (ok) {
        commentsCount.value += 1
        model.loadComments(kitId, "kit")
    }
}
