/*
 * Posts a comment through the view model. Only when the post reports success does it increment
 * that content id's comment count, so a failed post leaves the count unchanged.
 */
package com.belnonia.instrument.features.community

class PostCommentAction(
    private val viewModel: CommunityViewModel,
    private val contentId: String,
    private val contentType: String,
    private val text: String
) {
    suspend operator fun invoke() {
        val success = viewModel.postComment(contentId, contentType, text)
        if (success) {
            // ✅ Atualiza a contagem de comentários na UI
            viewModel.incrementCommentCount(contentId)
        }
    }
}
