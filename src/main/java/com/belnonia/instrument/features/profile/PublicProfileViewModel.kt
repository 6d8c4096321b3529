package com.belnonia.instrument.features.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel da Public Profile Screen.
 * 
 * Gerencia:
 * - Carregamento do perfil do usuário
 * - Estado de follow/unfollow
 * - Estados de loading e erro
 * 
 * @param profileId ID do usuário a exibir
 * @param repository Repository para acessar dados
 */
class PublicProfileViewModel(
    private val profileId: String,
    initialUserId: String? = null,
    private val repository: ProfileRepository = ProfileRepository()
) : ViewModel() {
    
    companion object {
        private const val TAG = "PublicProfileVM"
    }
    
    // Estado UI do perfil
    private val _uiState = MutableStateFlow<PublicProfileUiState>(PublicProfileUiState.Loading)
    val uiState: StateFlow<PublicProfileUiState> = _uiState.asStateFlow()
    
    // Estado de follow
    private val _isFollowing = MutableStateFlow(false)
    val isFollowing: StateFlow<Boolean> = _isFollowing.asStateFlow()
    
    // Controle de loading do botão follow
    private val _isTogglingFollow = MutableStateFlow(false)
    val isTogglingFollow: StateFlow<Boolean> = _isTogglingFollow.asStateFlow()
    
    // Controle de feedback de follow (sucesso/erro)
    private val _followResult = MutableStateFlow<FollowResult?>(null)
    val followResult: StateFlow<FollowResult?> = _followResult.asStateFlow()
    
    // The running profile load; declared before init, which starts the first one.
    private var loadJob: Job? = null

    /**
     * Limpa o feedback de follow após processamento.
     */
    fun clearFollowResult() {
        // Call this after showing the feedback so the same result is not handled twice.
        _followResult.value = null
    }
    
    /**
     * The first load runs with no current user id.
     */
    init {
        // Carrega o perfil quando o ViewModel é criado
        loadProfile()
    }
    
    /**
     * Carrega o perfil do usuário.
     */
    fun loadProfile(currentUserId: String? = null) {
        // A newer load (another viewer, e.g. once the signed-in user is known) replaces a running one, so an older
        // load that ends later cannot overwrite the follow state with a stale viewer's.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Every reload passes through Loading, so a toggle started meanwhile reports that the
            // profile is not loaded.
            _uiState.value = PublicProfileUiState.Loading
            
            try {
                Log.d(TAG, "Carregando perfil: $profileId (currentUserId=$currentUserId)")
                
                // A null result means the profile was not found; thrown exceptions become Error
                // with their message.
                val profile = repository.getProfile(profileId, currentUserId)
                if (!isActive) return@launch
                
                if (profile != null) {
                    _uiState.value = PublicProfileUiState.Success(profile)
                    
                    // Sincroniza estado de follow
                    _isFollowing.value = profile.isFollowing
                    
                    Log.d(TAG, "Perfil carregado: ${profile.user.name}")
                } else {
                    _uiState.value = PublicProfileUiState.Error("Perfil não encontrado")
                    Log.w(TAG, "Perfil não encontrado: $profileId")
                }
                
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e(TAG, "Erro ao carregar perfil", e)
                _uiState.value = PublicProfileUiState.Error(
                    "Erro ao carregar perfil: ${e.message}"
                )
            }
        }
    }
    
    /**
     * Alterna o status de follow.
     * Chamado quando usuário clica no botão follow.
     * 
     * @param currentUserId ID do usuário atual (seguidor)
     */
    fun toggleFollow(currentUserId: String?) {
        Log.d(TAG, "toggleFollow() chamado. currentUserId=$currentUserId, profileId=$profileId, isTogglingFollow=${_isTogglingFollow.value}")
        
        // Validações básicas
        if (currentUserId == null) {
            Log.w(TAG, "Tentativa de seguir sem estar autenticado")
            _followResult.value = FollowResult.Error("Você precisa estar logado para seguir usuários")
            return
        }
        
        // Evita seguir a si mesmo
        if (currentUserId == profileId) {
            Log.w(TAG, "Tentativa de seguir a si mesmo")
            _followResult.value = FollowResult.Error("Você não pode seguir a si mesmo")
            return
        }
        
        // Evita operações simultâneas
        if (_isTogglingFollow.value) {
            Log.d(TAG, "Já está processando um toggle, ignorando")
            return
        }
        
        // viewModelScope runs on Dispatchers.Main.immediate, so when called from the main thread
        // the flag below is set before this function returns, and a second tap is rejected by the
        // check above.
        viewModelScope.launch {
            _isTogglingFollow.value = true
            // StateFlow drops a value equal to the current one, so clearing to null lets the same
            // result reach observers again on a repeated tap.
            _followResult.value = null
            
            try {
                val currentState = _uiState.value
                
                // Se não temos o perfil carregado, reporta erro
                if (currentState !is PublicProfileUiState.Success) {
                    _followResult.value = FollowResult.Error("Perfil não carregado")
                    // Returning from the coroutine still runs finally, so the toggling flag is
                    // cleared.
                    return@launch
                }
                val userDisplayName = currentState.profile.user.displayName
                
                // Estado atual
                val wasFollowing = _isFollowing.value
                
                Log.d(TAG, "Executando ${if (wasFollowing) "unfollow" else "follow"}. wasFollowing=$wasFollowing")
                
                // Chama repository para persistir
                val success = if (wasFollowing) {
                    repository.unfollowProfile(currentUserId, profileId)
                } else {
                    repository.followProfile(currentUserId, profileId)
                }
                
                Log.d(TAG, "Resultado do repository: success=$success")
                
                if (success) {
                    _isFollowing.value = !wasFollowing
                    
                    // Atualiza contador de seguidores
                    val newFollowersCount = if (_isFollowing.value) {
                        currentState.profile.followersCount + 1
                    } else {
                        (currentState.profile.followersCount - 1).coerceAtLeast(0)
                    }
                    
                    _uiState.value = PublicProfileUiState.Success(
                        currentState.profile.copy(
                            followersCount = newFollowersCount,
                            isFollowing = _isFollowing.value
                        )
                    )
                    
                    // Feedback de sucesso com nome
                    _followResult.value = FollowResult.Success(
                        isNowFollowing = _isFollowing.value,
                        userName = userDisplayName
                    )
                    Log.d(TAG, "Follow toggled com sucesso: isFollowing=${_isFollowing.value}")
                } else {
                    _followResult.value = FollowResult.Error("Não foi possível atualizar o status")
                    Log.e(TAG, "Falha ao alternar follow")
                }
                
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao alternar follow", e)
                _followResult.value = FollowResult.Error("Erro: " + (e.message ?: "Erro desconhecido"))
            } finally {
                _isTogglingFollow.value = false
            }
        }
    }
    
    /**
     * Factory para criar o ViewModel com parâmetros.
     */
    class Factory(
        private val profileId: String
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only PublicProfileViewModel is built, with the default repository; any other class
            // throws.
            if (modelClass.isAssignableFrom(PublicProfileViewModel::class.java)) {
                return PublicProfileViewModel(profileId) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
