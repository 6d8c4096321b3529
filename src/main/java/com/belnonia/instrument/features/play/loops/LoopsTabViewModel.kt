package com.belnonia.instrument.features.play.loops

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.play.LoopRepository
import com.belnonia.instrument.features.premium.PremiumRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * ViewModel for the Loops Tab.
 */
class LoopsTabViewModel(
    private val context: Context,
    private val config: InstrumentConfig,
    private val premiumRepository: PremiumRepository?
) : ViewModel() {

    private val loopRepository = LoopRepository(context, config)
    private val adUnlockedLoopsPreferences = AdUnlockedLoopsPreferences(context)

    private val _uiState = MutableStateFlow<LoopsTabUiState>(LoopsTabUiState.Loading)
    val uiState: StateFlow<LoopsTabUiState> = _uiState.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _adUnlockedLoops = MutableStateFlow<Set<String>>(emptySet())
    val adUnlockedLoops: StateFlow<Set<String>> = _adUnlockedLoops.asStateFlow()

    // Keep track of all loops for local filtering
    private var allLoops: List<Loop> = emptyList()

    private var loadJob: Job? = null

    // Estado de Premium. Começa como 'true' (Premium) até a verificação ser concluída.
    private val _isUserPremium = MutableStateFlow(true)
    val isUserPremium: StateFlow<Boolean> = _isUserPremium.asStateFlow()

    init {
        loadLoops()
        observePremiumStatus()
        observeAdUnlockedLoops()
    }

    // Função para observar o Flow de premium
    private fun observePremiumStatus() {
        // With a null premiumRepository nothing is collected, so isUserPremium stays true.
        viewModelScope.launch {
            // Observa o Flow 'isPremium()' do repository e atualiza o StateFlow
            premiumRepository?.isPremium()?.collect { isPremium ->
                _isUserPremium.value = isPremium
            }
        }
    }

    /**
     * Força um recarregamento da lista de loops do servidor.
     */
    fun forceRefresh() {
        // Failures are only logged and uiState is left as is. New data reaches the UI only through
        // the collector started by loadLoops.
        viewModelScope.launch {
            try {
                // Chama o método forceRefresh do repositório de loops
                loopRepository.forceRefresh()
                // O estado de sucesso será automaticamente emitido pelo loadLoops() inicial.
            } catch (e: Exception) {
                // Loga o erro
                Log.e("LoopsTabViewModel", "Erro ao forçar refresh: ${e.message}", e)
            }
        }
    }
    /**
     * Each call launches another collector on loopsState; the earlier one is cancelled first.
     * query only goes to refreshLoops, while the visible filter always comes from searchQuery.
     */
    fun loadLoops(query: String = "") {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.value = LoopsTabUiState.Loading
            try {
                // Refresh loops data
                loopRepository.refreshLoops(query)

                // Collect and transform loops state to UI state
                loopRepository.loopsState.collect { state ->
                    when (state) {
                        is LoopRepository.LoopsState.Loading -> {
                            _uiState.value = LoopsTabUiState.Loading
                        }
                        is LoopRepository.LoopsState.Success -> {
                            // Store all loops for local filtering
                            allLoops = state.loops

                            // Apply current search query to loaded loops
                            applySearch()
                        }
                        is LoopRepository.LoopsState.Error -> {
                            _uiState.value = LoopsTabUiState.Error(state.message)
                        }
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A null message falls back to the fixed text.
                _uiState.value = LoopsTabUiState.Error(
                    e.message ?: "Erro desconhecido ao carregar loops"
                )
            }
        }
    }

    fun markLoopUnlockedByAd(loopId: String) {
        viewModelScope.launch {
            // The updated set reaches adUnlockedLoops only through observeAdUnlockedLoops.
            adUnlockedLoopsPreferences.markLoopUnlockedByAd(loopId)
        }
    }

    /**
     * Observa o conjunto de loops desbloqueados por anúncios.
     */
    private fun observeAdUnlockedLoops() {
        viewModelScope.launch {
            adUnlockedLoopsPreferences.observeAdUnlockedLoops().collect { loops ->
                _adUnlockedLoops.value = loops
            }
        }
    }

    /**
     * Filtering is local over allLoops, with no reload. Before the first Success, allLoops is
     * empty, so this replaces Loading with an empty Success.
     */
    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
        applySearch()
    }

    // Helper method to apply search filtering
    private fun applySearch() {
        val query = _searchQuery.value

        // Update UI state with filtered loops
        val filteredLoops = if (query.isBlank()) {
            allLoops
        } else {
            allLoops.filter { loop ->
                loop.name.contains(query, ignoreCase = true) ||
                        loop.description.contains(query, ignoreCase = true)
            }
        }

        _uiState.value = LoopsTabUiState.Success(filteredLoops)
    }
}
