/*
 * Models the public profile screen as loading, a loaded PublicProfile, or an error message.
 */
package com.belnonia.instrument.features.profile

sealed class PublicProfileUiState {
    data object Loading : PublicProfileUiState()
    data class Success(val profile: PublicProfile) : PublicProfileUiState()
    data class Error(val message: String) : PublicProfileUiState()
}
