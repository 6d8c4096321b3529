package com.belnonia.instrument.features.auth

import od.g_2

interface AuthRepository {
    /**
     * Returns failure as a Result value, not through the return type alone.
     */
    suspend fun signInWithGoogle(): Result<User>
    suspend fun signOut(): Result<Unit>
    suspend fun getCurrentUser(): User?
    suspend fun isAuthenticated(): Boolean
    val authState: g_2
}
