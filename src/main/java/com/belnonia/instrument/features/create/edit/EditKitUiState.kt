package com.belnonia.instrument.features.create.edit

/**
 * The editor's screen state: loading a kit, editing it, or an error that replaces the editor.
 */
sealed class EditKitUiState {
    object Loading : EditKitUiState()
    object Success : EditKitUiState()
    data class Error(val message: String) : EditKitUiState()
}
