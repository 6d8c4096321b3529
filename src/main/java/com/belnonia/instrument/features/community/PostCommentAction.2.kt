/*
 * Posts a recording comment through the community view model under the target type "recording".
 */
package com.belnonia.instrument.features.community

import androidx.compose.runtime.MutableState

private class PostCommentAction(
    private val viewModel: CommunityViewModel,
    private val recordingId: String,
    private val text: String,
    private val commentsCount: MutableState<Int>
) {
    suspend operator fun invoke() {
        val success = viewModel.postComment(recordingId, "recording", text)
        // A failed post leaves the count and list untouched; success adds one to the count, then
        // reloads the comments.
        if (success) {
            commentsCount.value += 1
            viewModel.loadComments(recordingId, "recording")
        }
    }
}
