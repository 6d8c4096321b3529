/*
 * Turns the repository's signed-in user and the onboarding preferences into one AuthUiState stream
 * for the UI. Construction at once starts collecting the repository's auth state, so each emitted
 * user replaces the current state. UI events and the sign-in callbacks write to the same flow, and
 * whichever write comes last wins. onEvent only marks Loading for Google sign-in, so the caller
 * must report the result through onSignInSuccess or onSignInError. Wherever a user is present,
 * isFirstLogin is the negation of the stored profile-completion flag, except in the collector's
 * error fallback.
 */
package com.belnonia.instrument.features.auth

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.features.profile.UserOnboardingPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    private val authRepository: AuthRepository,
    private val onboardingPreferences: UserOnboardingPreferences
) : ViewModel() {

    // ═══════════════════════════════════════════════════════════════════
    // STATE HOLDER (StateFlow) - Apenas este!
    // ═══════════════════════════════════════════════════════════════════
    private val _uiState = MutableStateFlow<AuthUiState>(AuthUiState.Checking)
    /**
     * Read-only view for the UI, so only this class can write _uiState.
     */
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    init {
        // Runs once per instance, and the collector lives as long as viewModelScope.
        observeAuthState()
    }

    // ═══════════════════════════════════════════════════════════════════
    // ONE-WAY DATA FLOW - Evento → Função → Estado
    // ═══════════════════════════════════════════════════════════════════
    fun onEvent(event: AuthEvent) {
        when (event) {
            is AuthEvent.SignInWithGoogle -> {
                // Aqui apenas sinaliza o carregamento; o resultado chega via onSignInSuccess/onSignInError
                _uiState.value = AuthUiState.Loading
            }

            is AuthEvent.SignOut -> signOut()
            is AuthEvent.ClearError -> clearError()
        }
    }

    /**
     * Chamado após login bem-sucedido
     * Busca o usuário atual e define o estado autenticado
     */
    fun onSignInSuccess() {
        viewModelScope.launch {
            try {
                // Reads the user again from the repository instead of taking one from the caller,
                // so the state matches what the repository holds.
                val user = authRepository.getCurrentUser()

                if (user != null) {
                    val hasCompletedProfile = onboardingPreferences.hasCompletedProfile()
                    // For example, a user who never finished the profile gives
                    // hasCompletedProfile=false, so isFirstLogin=true.
                    val isFirstLogin = !hasCompletedProfile

                    Log.d("AuthViewModel", "✅ onSignInSuccess: usuário ${user.id}, isFirstLogin=$isFirstLogin")

                    _uiState.value = AuthUiState.Authenticated(
                        user = user,
                        isFirstLogin = isFirstLogin
                    )
                } else {
                    // With no user, the state is left as it was, for example Loading if
                    // SignInWithGoogle set it.
                    Log.w("AuthViewModel", "⚠️ onSignInSuccess: getCurrentUser() retornou null")
                }
            } catch (e: Exception) {
                // Failures are only logged and do not change the state.
                Log.e("AuthViewModel", "Erro em onSignInSuccess", e)
            }
        }
    }

    fun onSignInError(error: Throwable) {
        // Uses a fixed message when the throwable carries none.
        _uiState.value = AuthUiState.Error(
            error.message ?: "Erro ao fazer login. Tente novamente."
        )
    }

    private fun signOut() {
        viewModelScope.launch {
            // Loading is shown for as long as the repository call runs.
            _uiState.value = AuthUiState.Loading

            val result = authRepository.signOut()

            // Only one of onSuccess and onFailure runs for a given Result.
            result.onSuccess {
                _uiState.value = AuthUiState.Unauthenticated
            }

            result.onFailure { error ->
                _uiState.value = AuthUiState.Error(
                    error.message ?: "Erro ao fazer logout"
                )
            }
        }
    }

    private fun clearError() {
        viewModelScope.launch {
            // Rebuilds the state from the repository instead of restoring whatever came before the
            // error.
            val isAuth = authRepository.isAuthenticated()
            if (isAuth) {
                val user = authRepository.getCurrentUser()
                if (user != null) {
                    val hasCompletedProfile = onboardingPreferences.hasCompletedProfile()
                    _uiState.value = AuthUiState.Authenticated(
                        user = user,
                        isFirstLogin = !hasCompletedProfile
                    )
                } else {
                    // A signed-in flag with no retrievable user is treated as signed out.
                    _uiState.value = AuthUiState.Unauthenticated
                }
            } else {
                _uiState.value = AuthUiState.Unauthenticated
            }
        }
    }

    private fun observeAuthState() {
        viewModelScope.launch {
            // Each emission, including null for signed out, replaces the whole state.
            authRepository.authState.collect { user ->
                // ✅ Envolver TUDO em try-catch
                try {
                    if (user != null) {
                        val hasCompletedProfile = onboardingPreferences.hasCompletedProfile()
                        val isFirstLogin = !hasCompletedProfile
                        
                        Log.d("AuthViewModel", "🔵 Usuário autenticado: ${user.id}")
                        Log.d("AuthViewModel", "🔍 hasCompletedProfile: $hasCompletedProfile")
                        Log.d("AuthViewModel", "🎯 isFirstLogin: $isFirstLogin")
                        
                        _uiState.value = AuthUiState.Authenticated(
                            user = user,
                            isFirstLogin = isFirstLogin
                        )
                    } else {
                        Log.d("AuthViewModel", "🔴 Usuário não autenticado")
                        _uiState.value = AuthUiState.Unauthenticated
                    }
                } catch (e: Exception) {
                    Log.e("AuthViewModel", "Erro ao processar estado de auth", e)
                    // ✅ Em caso de erro, definir estado correto
                    _uiState.value = if (user != null) {
                        // When a user is present but the profile check throws, it falls back to
                        // isFirstLogin = false, so this path never marks a first login.
                        AuthUiState.Authenticated(user, isFirstLogin = false)
                    } else {
                        AuthUiState.Unauthenticated
                    }
                }
            }
        }
    }
}
