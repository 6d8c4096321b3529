/*
 * Sign-in contract: Google sign-in and sign-out report failure through Result, and authState emits
 * null when no user.
 */
package com.belnonia.instrument.features.auth

import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    suspend fun signInWithGoogle(): Result<User>
    suspend fun signOut(): Result<Unit>
    suspend fun getCurrentUser(): User?
    suspend fun isAuthenticated(): Boolean
    val authState: Flow<User?>
}
