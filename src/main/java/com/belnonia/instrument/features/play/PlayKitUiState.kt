/*
 * Describes the play screen as one of three states: still loading, failed with a message, or a
 * loaded kit.
 */
package com.belnonia.instrument.features.play

import com.belnonia.instrument.features.create.KitType

sealed class PlayKitUiState {
    /**
     * Progress defaults to zero when no value is given.
     */
    data class Loading(val progress: Float = 0f) : PlayKitUiState()
    data class Error(val message: String) : PlayKitUiState()
    data class Success(
        val kitId: String,
        val kitName: String,
        val kitType: KitType,
        val backgroundUrl: String?,
        val pads: List<KitPadDisplay>
    ) : PlayKitUiState()
}
