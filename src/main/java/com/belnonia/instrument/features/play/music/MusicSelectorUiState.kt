/*
 * Screen state: Loading until the first recent list arrives, then Success with it.
 */
package com.belnonia.instrument.features.play.music

import com.belnonia.instrument.features.play.Music

sealed class MusicSelectorUiState {
    object Loading : MusicSelectorUiState()
    data class Success(
        val recentMusic: List<Music>
    ) : MusicSelectorUiState()
}
