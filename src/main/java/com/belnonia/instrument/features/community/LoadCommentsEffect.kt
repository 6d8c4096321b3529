/*
 * Keeps the view model's comments in step with the selected content: it reads the selected id and
 * type, then loads comments for that pair or clears them.
 */
package com.belnonia.instrument.features.community

import androidx.compose.runtime.MutableState

/**
 * Carrega os comentários do conteúdo selecionado
 */
class LoadCommentsEffect(
    private val viewModel: CommunityViewModel,
    private val commentsContentId: MutableState<String?>,
    private val commentsContentType: MutableState<String?>
) {
    suspend operator fun invoke() {
        val resolvedContentId = commentsContentId.value
        val resolvedContentType = commentsContentType.value
        // Both values must be non-null. An id without a type, or a type without an id, counts as
        // no selection and clears the list.
        if (resolvedContentId != null && resolvedContentType != null) {
            viewModel.loadComments(resolvedContentId, resolvedContentType)
        } else {
            // Limpa os comentários quando nenhum conteúdo está selecionado
            viewModel.clearComments()
        }
    }
}
