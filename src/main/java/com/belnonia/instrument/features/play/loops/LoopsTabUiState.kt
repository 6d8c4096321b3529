/*
 * Represents the loops tab as one of three states: loading, loaded loops, or an error message.
 */
package com.belnonia.instrument.features.play.loops

import com.belnonia.instrument.features.play.Loop

sealed class LoopsTabUiState {
    object Loading : LoopsTabUiState()
    /**
     * An empty loop list is still a Success.
     */
    data class Success(val loops: List<Loop>) : LoopsTabUiState()
    data class Error(val message: String) : LoopsTabUiState()
}
