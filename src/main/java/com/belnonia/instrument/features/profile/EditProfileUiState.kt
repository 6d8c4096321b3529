package com.belnonia.instrument.features.profile

/**
 * Idle until a field is edited (Editing); a save ends in Success or Error with the message to show.
 */
sealed class EditProfileUiState {
    data object Idle : EditProfileUiState()
    data object Editing : EditProfileUiState()
    data class Success(val message: String) : EditProfileUiState()
    data class Error(val message: String) : EditProfileUiState()
}
