/*
 * Sealed kit-list screen states: loading, a loaded list of kits, or an error message.
 */
package com.belnonia.instrument.features.create

import com.belnonia.instrument.features.play.Kit

sealed class ListUserKitsUiState {
    object Loading : ListUserKitsUiState()
    data class Success(val kits: List<Kit>) : ListUserKitsUiState()
    data class Error(val message: String) : ListUserKitsUiState()
}
