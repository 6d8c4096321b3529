package com.belnonia.instrument.features.profile

/**
 * What the search and suggestions screens show: a spinner, a message for no profiles, the profiles, or an error.
 */
sealed class ProfileDiscoveryUiState {
    data object Loading : ProfileDiscoveryUiState()
    data class Empty(val message: String) : ProfileDiscoveryUiState()
    data class Success(val profiles: List<ProfileSearchResult>) : ProfileDiscoveryUiState()
    data class Error(val message: String) : ProfileDiscoveryUiState()
}
