/*
 * Community feed screen states: loading, a loaded list of feed items, or an error message.
 */
package com.belnonia.instrument.features.community

import com.belnonia.instrument.features.community.models.FeedItem

sealed class CommunityUiState {
    data object Loading : CommunityUiState()
    data class Success(val feedItems: List<FeedItem>) : CommunityUiState()
    data class Error(val message: String) : CommunityUiState()
}
