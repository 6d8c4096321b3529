/*
 * Keeps track of the signed-in user from a Supabase auth client and exposes it as a StateFlow of
 * the app's User model. When constructed, it reads any stored session at once, then starts a
 * main-dispatcher coroutine that collects session status changes for the repository's lifetime.
 * Both paths, signOut and updateAuthState write the same private flow. mapUser turns Supabase
 * UserInfo into User, reading name, avatar and provider from JSON metadata with fallbacks. The
 * query methods read the client's current session directly instead of the flow.
 */
package com.belnonia.instrument.features.auth

import android.util.Log

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.SignOutScope
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.user.UserInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class SupabaseAuthRepository(
    private val supabaseClient: SupabaseClient
) : AuthRepository {
    
    private val TAG = "SupabaseAuthRepository"
    private val auth = supabaseClient.auth
    /**
     * The only writable source behind authState. Since several paths write it, whichever runs last
     * decides the user that observers see.
     */
    private val _authState = MutableStateFlow<User?>(null)  // Inicializa como null seguro
    override val authState: StateFlow<User?> = _authState.asStateFlow()
    
    // Coroutine scope para o repositório
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    
    /**
     * The synchronous check runs first so the flow reflects any stored session before the
     * collector starts overwriting it on each status change.
     */
    init {
        // Verifica sessão atual e observa mudanças
        checkCurrentSession()
        observeSessionChanges()
    }

    private fun checkCurrentSession() {
        try {
            val session = auth.currentSessionOrNull()

            val user = session?.user?.let { mapUser(it) }
            _authState.value = user
            Log.d(TAG, "Current session checked: ${_authState.value?.email}")
        } catch (e: Exception) {
            Log.e(TAG, "Error checking current session", e)
            _authState.value = null
        }
    }

    // Helpers to safely read fields from JsonObject supplied by supabase-kt
    private fun JsonObject?.getString(key: String): String? {
        // Returns null when the receiver is null, the key is absent or the value is JSON null.
        // jsonPrimitive throws IllegalArgumentException if the element is an object or array.
        val el = this?.get(key) ?: return null
        val prim = el.jsonPrimitive
        return if (prim is JsonNull) null else prim.content
    }

    // Converte o UserInfo do Supabase no modelo User do app
    private fun mapUser(supabaseUser: UserInfo): User {
        val metadata = supabaseUser.userMetadata
        // Falls back to an empty string because User.email cannot be null.
        val email = supabaseUser.email ?: ""
        val appMetadata = supabaseUser.appMetadata
        // Tries full_name, then name, then the raw email, which may itself be null. For example,
        // metadata holding only name = "A" gives "A".
        val name = metadata.getString("full_name")
            ?: metadata.getString("name")
            ?: supabaseUser.email
        // Uses avatar_url first and picture only when avatar_url is missing or JSON null.
        val avatarUrl = metadata.getString("avatar_url")
            ?: metadata.getString("picture")
        val provider = appMetadata.getString("provider")

        return User(
            id = supabaseUser.id,
            email = email,
            name = name,
            avatarUrl = avatarUrl,
            provider = provider
        )
    }
    
    private fun observeSessionChanges() {
        scope.launch {
            try {
                // collect suspends while the scope lives. Any exception, including one from
                // mapUser, stops collection for good and resets the user to null.
                auth.sessionStatus.collect { status ->
                    Log.d(TAG, "Session status changed: $status")
                    
                    when (status) {
                        is SessionStatus.Authenticated -> {
                            val session = status.session
                            val user = session.user
                            _authState.value = if (user != null) {
                                Log.d(TAG, "userMetadata: ${user.userMetadata}")
                                Log.d(TAG, "appMetadata: ${user.appMetadata}")
                                Log.d(TAG, "identities: ${user.identities}")
                                mapUser(user)
                            } else {
                                null
                            }
                            Log.d(TAG, "User authenticated: ${_authState.value?.email}")
                        }
                        is SessionStatus.NotAuthenticated -> {
                            _authState.value = null
                            Log.d(TAG, "User not authenticated")
                        }
                        else -> {
                            // Any other status leaves the stored user unchanged.
                            Log.d(TAG, "Other session status: $status")
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error observing session changes", e)
                _authState.value = null
            }
        }
    }
    
    /**
     * Reads the session directly, so the result can differ from authState. Any failure yields null
     * instead of an exception.
     */
    override suspend fun getCurrentUser(): User? {
        return try {
            val session = auth.currentSessionOrNull()
            session?.user?.let { mapUser(it) }
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Checks only that a session exists, not that it carries a user.
     */
    override suspend fun isAuthenticated(): Boolean {
        val session = auth.currentSessionOrNull()
        return session != null
    }
    
    /**
     * Always returns a failure, because this repository does not run the OAuth flow.
     */
    override suspend fun signInWithGoogle(): Result<User> {
        // O fluxo OAuth é gerenciado pelo AuthViewModel
        return Result.failure(UnsupportedOperationException("Use AuthViewModel.signInWithGoogle() que gerencia o fluxo de UI"))
    }
    
    override suspend fun signOut(): Result<Unit> {
        return try {
            // LOCAL ends only this client's session. The flow is cleared right away instead of
            // waiting for the collector's NotAuthenticated update.
            auth.signOut(SignOutScope.LOCAL)
            _authState.value = null  // Atualiza o estado para null seguro
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    // Método para forçar atualização da sessão
    fun updateAuthState() {
        // Re-reads the stored session synchronously and overwrites authState with the result.
        checkCurrentSession()
    }
}
