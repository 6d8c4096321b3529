/*
 * Screen states for sign-in, where Authenticated holds the user and whether this login counts as
 * the first.
 */
package com.belnonia.instrument.features.auth

sealed class AuthUiState {
    data object Checking : AuthUiState()
    data object Loading : AuthUiState()
    data class Authenticated(
        val user: User,
        val isFirstLogin: Boolean = false,
    ) : AuthUiState()

    data object Unauthenticated : AuthUiState()
    data class Error(val message: String) : AuthUiState()
}
