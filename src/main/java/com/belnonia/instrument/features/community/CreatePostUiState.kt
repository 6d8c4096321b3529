/*
 * Post creation states: idle, posting, created with the new post's id, or failed with a message.
 */
package com.belnonia.instrument.features.community

sealed class CreatePostUiState {
    data object Idle : CreatePostUiState()
    data object Posting : CreatePostUiState()
    data class Success(val postId: String) : CreatePostUiState()
    data class Error(val message: String) : CreatePostUiState()
}
