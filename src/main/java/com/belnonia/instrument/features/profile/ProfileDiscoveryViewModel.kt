/*
 * Runs a profile discovery screen in one of two modes fixed at construction. In search mode it
 * starts with random profiles, then runs debounced text searches that load more pages as the user
 * scrolls. In suggestions mode it loads a fixed-size list that can be refreshed. Each load fills a
 * private list and publishes a copy through uiState as Loading, Empty, Success or Error, while
 * paging relies on currentOffset and hasMoreData. Follow state is a separate set of ids, read from
 * the repository at start and changed optimistically by toggleFollow; mode-specific methods return
 * early in the other mode.
 */
package com.belnonia.instrument.features.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel para gerenciar descoberta de perfis (busca e sugestões).
 */
class ProfileDiscoveryViewModel(
    private val mode: ProfileDiscoveryMode,
    private val currentUserId: String,
    private val repository: ProfileRepository = ProfileRepository()
) : ViewModel() {

    companion object {
        private const val TAG = "ProfileDiscoveryVM"
        /**
         * A query must stay unchanged this long before a search starts, because every call to
         * updateSearchQuery cancels the pending wait.
         */
        private const val SEARCH_DEBOUNCE_MS = 500L
        /**
         * A search page shorter than this marks the end of the results.
         */
        private const val PAGE_SIZE = 50
        private const val SUGGESTIONS_SIZE = 24
    }

    /**
     * Starts as Loading because init launches a load at once.
     */
    private val _uiState = MutableStateFlow<ProfileDiscoveryUiState>(ProfileDiscoveryUiState.Loading)
    val uiState: StateFlow<ProfileDiscoveryUiState> = _uiState.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Grows across pages; each publish sends toList(), a new list, so later additions do not
     * change a state already emitted.
     */
    private val _profiles = mutableListOf<ProfileSearchResult>()
    /**
     * Counts results appended since the last reset and is the offset of the next page; after pages
     * of 50 and 50 it is 100.
     */
    private var currentOffset = 0
    /**
     * Cleared by an empty first page or a short page; set back to true only when a new debounced
     * query starts.
     */
    private var hasMoreData = true
    /**
     * searchJob is the debounce wait, searchRequestJob the running request; updateSearchQuery
     * cancels both.
     */
    private var searchJob: Job? = null
    private var searchRequestJob: Job? = null
    
    // Estado de follow (client-side otimista)
    private val _followedProfiles = MutableStateFlow<Set<String>>(emptySet())
    val followedProfiles: StateFlow<Set<String>> = _followedProfiles.asStateFlow()

    init {
        // Profiles already followed show as followed (and a tap unfollows them) from the start.
        viewModelScope.launch {
            try {
                // On failure the set stays empty, so every profile shows as not followed and no
                // error state is shown.
                _followedProfiles.value = repository.getFollowingIds(currentUserId).toSet()
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao carregar perfis seguidos", e)
            }
        }
        // Only one loader does any work, since each also checks the mode.
        when (mode) {
            ProfileDiscoveryMode.SEARCH -> {
                // Inicializar com perfis aleatórios para evitar tela vazia
                loadRandomProfiles()
            }
            ProfileDiscoveryMode.SUGGESTIONS -> {
                loadSuggestions()
            }
        }
    }

    /**
     * Carrega perfis aleatórios para inicializar a busca.
     * Útil quando o usuário entra na tela sem digitar nada.
     */
    private fun loadRandomProfiles() {
        if (mode != ProfileDiscoveryMode.SEARCH) return

        viewModelScope.launch {
            try {
                _uiState.value = ProfileDiscoveryUiState.Loading
                Log.d(TAG, "Carregando perfis aleatórios")

                // The random list uses a fixed count of 20 and is never paged, because loadMore
                // refuses a blank query.
                val profiles = repository.getRandomProfiles(currentUserId, 20)

                if (profiles.isEmpty()) {
                    _uiState.value = ProfileDiscoveryUiState.Empty("Nenhum perfil disponível no momento")
                } else {
                    // Clearing first makes the list hold only this load.
                    _profiles.clear()
                    _profiles.addAll(profiles)
                    _uiState.value = ProfileDiscoveryUiState.Success(_profiles.toList())
                }
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao carregar perfis aleatórios", e)
                _uiState.value = ProfileDiscoveryUiState.Error("Erro ao carregar perfis: ${e.message}")
            }
        }
    }

    /**
     * Carrega perfis sugeridos.
     */
    private fun loadSuggestions(): Job? {
        // Returning null lets refreshSuggestions skip the join.
        if (mode != ProfileDiscoveryMode.SUGGESTIONS) return null

        // The Job is returned so a caller can wait until the load has finished.
        return viewModelScope.launch {
            try {
                _uiState.value = ProfileDiscoveryUiState.Loading
                Log.d(TAG, "Carregando sugestões de perfis")

                val profiles = repository.getSuggestedProfiles(currentUserId, SUGGESTIONS_SIZE)

                if (profiles.isEmpty()) {
                    _uiState.value = ProfileDiscoveryUiState.Empty("Nenhuma sugestão disponível no momento")
                } else {
                    _profiles.clear()
                    _profiles.addAll(profiles)
                    _uiState.value = ProfileDiscoveryUiState.Success(_profiles.toList())
                }
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao carregar sugestões", e)
                _uiState.value = ProfileDiscoveryUiState.Error("Erro ao carregar sugestões: ${e.message}")
            }
        }
    }

    /**
     * Atualiza a query de busca com debounce.
     */
    fun updateSearchQuery(query: String) {
        if (mode != ProfileDiscoveryMode.SEARCH) return
        // The query is stored before the debounce so the text field reflects it at once.
        _searchQuery.value = query
        
        // Cancelar busca anterior
        searchJob?.cancel()
        searchRequestJob?.cancel()
        
        // Whitespace-only text counts as blank, so "  " goes back to the random list instead of
        // searching.
        if (query.isBlank()) {
            // Se a busca foi limpa, voltar para perfis aleatórios
            _profiles.clear()
            currentOffset = 0
            loadRandomProfiles()
            return
        }
        
        // Iniciar nova busca com debounce
        searchJob = viewModelScope.launch {
            // delay is cancellable, so a new keystroke within 500 ms stops this job before any
            // request is sent.
            delay(SEARCH_DEBOUNCE_MS)
            hasMoreData = true
            searchProfiles(query, reset = true)
        }
    }

    /**
     * Realiza a busca de perfis.
     */
    private fun searchProfiles(query: String, reset: Boolean) {
        // loadMore pages also land in searchRequestJob, so a new query cancels a page still
        // loading.
        searchRequestJob = viewModelScope.launch {
            try {
                // A reset shows Loading and restarts at offset 0; a next page keeps the current
                // list visible and raises isLoadingMore instead.
                if (reset) {
                    _uiState.value = ProfileDiscoveryUiState.Loading
                    _profiles.clear()
                    currentOffset = 0
                } else {
                    _isLoadingMore.value = true
                }

                Log.d(TAG, "Buscando perfis: query='$query', offset=$currentOffset")

                val results = repository.searchProfiles(
                    query = query,
                    limit = PAGE_SIZE,
                    offset = currentOffset
                )

                // Empty is shown only for a first page; an empty later page adds nothing, sets
                // hasMoreData false and republishes the same list.
                if (reset && results.isEmpty()) {
                    hasMoreData = false
                    _uiState.value = ProfileDiscoveryUiState.Empty("Nenhum perfil encontrado")
                } else {
                    _profiles.addAll(results)
                    currentOffset += results.size
                    // Pages of 50 then 37 give offset 87 and hasMoreData false, so loadMore stops
                    // asking.
                    if (results.size < PAGE_SIZE) {
                        hasMoreData = false
                    }
                    _uiState.value = ProfileDiscoveryUiState.Success(_profiles.toList())
                }

            } catch (e: CancellationException) {
                // Rethrown so a search cancelled by a newer query ends quietly instead of showing
                // Error.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao buscar perfis", e)
                _uiState.value = ProfileDiscoveryUiState.Error("Erro ao buscar perfis: ${e.message}")
            } finally {
                // Runs on success, error and cancellation alike, so loadMore is never left
                // blocked.
                _isLoadingMore.value = false
            }
        }
    }

    /**
     * Carrega mais perfis (paginação).
     */
    fun loadMore() {
        if (mode != ProfileDiscoveryMode.SEARCH) return
        // Allows one page at a time, stops at the end of the results and never pages the random
        // list.
        if (_isLoadingMore.value || !hasMoreData || _searchQuery.value.isBlank()) return
        
        searchProfiles(_searchQuery.value, reset = false)
    }

    /**
     * Atualiza a lista de sugestões.
     */
    fun refreshSuggestions() {
        if (mode != ProfileDiscoveryMode.SUGGESTIONS) return
        // A second refresh while one is running is ignored.
        if (_isRefreshing.value) return
        
        viewModelScope.launch {
            _isRefreshing.value = true
            // Waits for the new suggestions, so the refresh indicator shows until they are in.
            loadSuggestions()?.join()
            // Reached even when the load failed, because loadSuggestions catches its own errors
            // and join returns once the job completes.
            _isRefreshing.value = false
        }
    }

    /**
     * Segue/desegue um perfil (client-side otimista).
     */
    fun toggleFollow(profileId: String) {
        viewModelScope.launch {
            try {
                // Read when the coroutine runs, so two quick taps each flip the state as it stands
                // at that moment.
                val isCurrentlyFollowing = _followedProfiles.value.contains(profileId)
                
                Log.d(TAG, "toggleFollow: profileId=$profileId, isCurrentlyFollowing=$isCurrentlyFollowing")
                
                // Atualização otimista (UI primeiro)
                _followedProfiles.value = if (isCurrentlyFollowing) {
                    _followedProfiles.value - profileId
                } else {
                    _followedProfiles.value + profileId
                }

                // Chamar API (fonte de verdade)
                val success = if (isCurrentlyFollowing) {
                    repository.unfollowProfile(currentUserId, profileId)
                } else {
                    repository.followProfile(currentUserId, profileId)
                }

                if (success) {
                    Log.d(TAG, "Follow alternado com sucesso")
                } else {
                    // Rollback se falhar
                    _followedProfiles.value = if (isCurrentlyFollowing) {
                        _followedProfiles.value + profileId
                    } else {
                        _followedProfiles.value - profileId
                    }
                    Log.e(TAG, "Falha ao alternar follow")
                }

            } catch (e: Exception) {
                Log.e(TAG, "Erro ao alternar follow", e)
                // Rollback em caso de erro - reverter o estado anterior
                val wasFollowing = _followedProfiles.value.contains(profileId)
                _followedProfiles.value = if (wasFollowing) {
                    _followedProfiles.value - profileId
                } else {
                    _followedProfiles.value + profileId
                }
            }
        }
    }

    /**
     * Verifica se um perfil está sendo seguido (client-side).
     */
    fun isFollowing(profileId: String): Boolean {
        // A one-time read of the current set; UI that must update on changes should collect
        // followedProfiles.
        return _followedProfiles.value.contains(profileId)
    }

    /**
     * Factory para criar o ViewModel.
     */
    class Factory(
        private val mode: ProfileDiscoveryMode,
        private val currentUserId: String
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            if (modelClass.isAssignableFrom(ProfileDiscoveryViewModel::class.java)) {
                // Always builds the default ProfileRepository.
                return ProfileDiscoveryViewModel(mode, currentUserId) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
