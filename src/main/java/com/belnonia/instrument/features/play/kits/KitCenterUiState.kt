/*
 * Represents the kit center screen as loading, a list of loaded kits, or an error message.
 */
package com.belnonia.instrument.features.play.kits

import com.belnonia.instrument.features.play.Kit

sealed class KitCenterUiState {
    data object Loading : KitCenterUiState()
    data class Success(val kits: List<Kit>) : KitCenterUiState()
    data class Error(val message: String) : KitCenterUiState()
}
