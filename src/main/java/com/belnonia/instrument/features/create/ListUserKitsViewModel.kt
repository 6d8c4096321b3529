/*
 * Keeps the signed-in user's kit list as observable screen state and runs the actions on it.
 * loadUserKits fetches the kits from the repository on the IO dispatcher, attaches any cached
 * cover file, publishes Success, and then starts two background checks: which kits cannot be
 * deleted, and which offline copies still exist. If the fetch throws, the kits stored by the
 * offline manager are shown instead, or an Error if there are none. Delete, duplicate and publish
 * raise isOperating around their repository call and end in forceRefresh, so each change is
 * followed by a fresh load. A failure in any of them replaces the whole list with Error.
 */
package com.belnonia.instrument.features.create

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.R
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.play.Kit
import com.belnonia.instrument.features.play.kits.OfflineKitManager
import com.belnonia.instrument.features.play.kits.toKit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel para gerenciar a lista de kits criados/editados pelo usuário
 * Implementa o padrão MVVM com StateFlow para gerenciamento de estado reativo
 */
class ListUserKitsViewModel(
    private val context: Context,
    private val config: InstrumentConfig,
    private val userId: String,
    private val userKitsRepository: UserKitsRepository,
    private val onNavigateToEditKit: (String?) -> Unit = {}
) : ViewModel() {

    private val TAG = "ListUserKitsViewModel"
    // One manager instance serves offlineKitIds, the offline fallback, deletion and the background
    // verification.
    private val offlineKitManager = OfflineKitManager(context)
    // Holds the current load so that a new load can cancel it; without this, two loads could
    // finish out of order and an older list would overwrite a newer one.
    private var loadJob: Job? = null

    // Starts as Loading because init begins a load at once. Error replaces the list, so after a
    // failed action the screen shows no kits until the next successful load.
    private val _uiState = MutableStateFlow<ListUserKitsUiState>(ListUserKitsUiState.Loading)
    val uiState: StateFlow<ListUserKitsUiState> = _uiState.asStateFlow()

    // Shared by delete, duplicate and publish: if two overlap, the first to finish sets it back to
    // false while the other is still running.
    private val _isOperating = MutableStateFlow(false)
    val isOperating: StateFlow<Boolean> = _isOperating.asStateFlow()

    // Only publishKit sets this. A StateFlow does not emit a value equal to its current one, so
    // the screen must call clearSuccessMessage after showing it, or a second identical message
    // goes unseen.
    private val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    // IDs de kits que estão disponíveis offline
    val offlineKitIds: StateFlow<Set<String>> = offlineKitManager.observeOfflineKits()
        .map { kitsMap ->
            kitsMap.filterValues { it.isAvailableOffline }.keys
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    // IDs de kits que não podem ser deletados fisicamente
    private val _undeletableKitIds = MutableStateFlow<Set<String>>(emptySet())
    // Replaced as a whole only after a successful online load; the offline fallback and a failed
    // check both leave the previous set in place.
    val undeletableKitIds: StateFlow<Set<String>> = _undeletableKitIds.asStateFlow()

    init {
        // Runs at construction, so a collector first sees Loading and then the result without
        // calling anything.
        loadUserKits()
    }

    /**
     * Fallback offline - carrega kits do cache quando sem conexão
     */
    private suspend fun loadOfflineKitsFallback(originalError: Exception) {
        // Runs inside the load coroutine, so it is cancelled together with loadJob.
        try {
            Log.d(TAG, "📴 Tentando carregar kits offline como fallback...")

            // Carregar do cache offline
            val cacheManager = KitImageCacheManager(context, KitType.USER)
            // Keeps only USER entries flagged as available offline. A cached cover is looked up by
            // kit id only when the stored kit has no cover path of its own, and is used only if
            // the file exists.
            val offlineKits = offlineKitManager.getOfflineKitsByType(KitType.USER)
                .filter { it.isAvailableOffline }
                .map { progress ->
                    progress.toKit().let { kit ->
                        // Tentar carregar capa do cache
                        if (kit.localCoverPath == null) {
                            val cachedFile = cacheManager.getCoverFile(kit.id)
                            if (cachedFile != null && cachedFile.exists()) {
                                kit.copy(localCoverPath = cachedFile.absolutePath)
                            } else kit
                        } else kit
                    }
                }

            // An empty result becomes Error rather than an empty Success, so being offline with
            // nothing saved shows a message instead of an empty list.
            if (offlineKits.isNotEmpty()) {
                Log.d(TAG, "✅ ${offlineKits.size} kits offline carregados")
                _uiState.value = ListUserKitsUiState.Success(offlineKits)
            } else {
                Log.d(TAG, "❌ Nenhum kit offline disponível")
                _uiState.value = ListUserKitsUiState.Error(
                    "Sem conexão e nenhum kit disponível offline"
                )
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so that a load cancelled by a newer one does not overwrite
            // the newer state with Error.
            if (e is CancellationException) throw e
            Log.e(TAG, "❌ Erro ao carregar kits offline", e)
            // The user sees the original fetch error; the fallback's own exception is only
            // reported, with the original message attached as context.
            _uiState.value = ListUserKitsUiState.Error(
                "Erro ao carregar kits: ${originalError.message}"
            )
            CrashlyticsHelper.recordException(
                exception = e,
                context = mapOf("originalError" to originalError.message)
            )
        }
    }

    /**
     * Atualiza lista de kits que não podem ser deletados fisicamente
     */
    private fun updateUndeletableKits(kits: List<Kit>) {
        // Launched on viewModelScope rather than as a child of loadJob, so cancelling a load does
        // not stop it. It asks the repository once per kit, one after another: with 5 kits, 2 of
        // them community kits, it makes 3 calls.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val undeletable = mutableSetOf<String>()
                kits.forEach { kit ->
                    // Kits da comunidade não são verificados
                    if (kit.isCommunityKit(userId)) return@forEach

                    if (!userKitsRepository.canDeleteKit(kit.id, userId)) {
                        undeletable.add(kit.id)
                    }
                }
                // The set is published only after every kit has been checked, so an exception
                // partway through leaves the previous set unchanged.
                _undeletableKitIds.value = undeletable
                Log.d(TAG, "📋 ${undeletable.size} kits não podem ser deletados fisicamente")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao verificar kits deletáveis: ${e.message}", e)
                CrashlyticsHelper.recordException(
                    exception = e,
                    context = mapOf("userId" to userId)
                )
            }
        }
    }

    /**
     * Verifica em background quais kits offline ainda existem.
     */
    private fun verifyOfflineKitsInBackground() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                Log.d(TAG, "🔍 Iniciando verificação de kits offline...")
                // The callback only logs each result; nothing in this class reads it.
                offlineKitManager.verifyAllKitsInBackground { kitId, exists ->
                    Log.d(TAG, "  Kit $kitId: ${if (exists) "✅" else "❌"}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao verificar kits offline: ${e.message}", e)
                CrashlyticsHelper.recordException(
                    exception = e,
                    context = mapOf(
                        "operation" to "verify_offline_kits",
                        "error_type" to e.javaClass.simpleName
                    )
                )
            }
        }
    }

    fun clearSuccessMessage() {
        _successMessage.value = null
    }

    fun createNewKit() {
        Log.d(TAG, "createNewKit() chamado - navegando para tela de edição")
        // Navegar para tela de edição sem kit (criação de novo)
        onNavigateToEditKit(null)
    }

    // The kit is looked up in the current list; if the state is not Success (Loading or Error), or
    // the id is absent, isCommunityKit is false and the repository delete path is taken.
    fun deleteKit(kitId: String) {
        viewModelScope.launch {
            _isOperating.value = true
            try {
                // Buscar o kit para verificar se é community
                val kit = (_uiState.value as? ListUserKitsUiState.Success)?.kits?.find { it.id == kitId }
                val isCommunityKit = kit?.isCommunityKit(userId) == true

                // Executar operações em Dispatchers.IO
                withContext(Dispatchers.IO) {
                    if (isCommunityKit) {
                        // Para kits community: apenas remover da biblioteca
                        userKitsRepository.removeFromLibrary(kitId, userId)
                        Log.d(TAG, "Kit $kitId removido da biblioteca")
                    } else {
                        // Para kits próprios: deletar no repositório
                        userKitsRepository.deleteKit(kitId, userId)
                        Log.d(TAG, "Kit $kitId processado (deletado ou desvinculado)")
                    }
                    // The offline copy is removed in both branches, but only after the repository
                    // call; if that call throws, the offline copy remains.
                    offlineKitManager.removeOfflineKit(kitId)
                }

                // Sempre recarregar a lista para manter consistência
                forceRefresh()
            } catch (e: Exception) {
                val errorMessage = "Erro ao excluir kit: ${e.message}"
                Log.e(TAG, errorMessage, e)
                CrashlyticsHelper.recordException(
                    exception = e,
                    context = mapOf("userId" to userId, "kitId" to kitId)
                )
                _uiState.value = ListUserKitsUiState.Error(errorMessage)
            } finally {
                _isOperating.value = false
            }
        }
    }

    fun duplicateKit(kitId: String) {
        viewModelScope.launch {
            _isOperating.value = true
            try {
                Log.d(TAG, "Duplicando kit: $kitId")
                
                // Executar operação em Dispatchers.IO
                val newKitId = withContext(Dispatchers.IO) {
                    // The returned id is only logged; the new kit reaches the list through
                    // forceRefresh.
                    userKitsRepository.duplicateKit(kitId, userId)
                }
                
                Log.d(TAG, "Kit duplicado com sucesso: $newKitId")

                // Recarregar a lista para incluir o novo kit
                forceRefresh()
            } catch (e: Exception) {
                val errorMessage = "Erro ao duplicar kit: ${e.message}"
                Log.e(TAG, errorMessage, e)
                CrashlyticsHelper.recordException(
                    exception = e,
                    context = mapOf("userId" to userId, "kitId" to kitId)
                )
                _uiState.value = ListUserKitsUiState.Error(errorMessage)
            } finally {
                _isOperating.value = false
            }
        }
    }

    fun editKit(kitId: String) {
        Log.d(TAG, "editKit() chamado - navegando para tela de edição")
        // Navegar para tela de edição com o kitId
        onNavigateToEditKit(kitId)
    }

    // Each call starts a new load, which cancels one still running. The cached
    // list is dropped first, so a kit saved elsewhere (the editor) or just duplicated shows.
    fun forceRefresh() {
        userKitsRepository.invalidateCache(userId)
        loadUserKits()
    }

    // Returns null whenever the state is not Success, including during every refresh while the
    // state is Loading.
    fun getKitById(kitId: String): Kit? {
        return (_uiState.value as? ListUserKitsUiState.Success)?.kits?.find { it.id == kitId }
    }

    fun loadUserKits() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Set at the start of every load, so each refresh briefly empties the list on screen.
            _uiState.value = ListUserKitsUiState.Loading

            // Try Supabase first, fallback to offline cache
            try {
                Log.d(TAG, "🌐 Buscando kits do usuário do Supabase...")

                // Unlike the fallback, an existing cached cover here overrides whatever cover path
                // the repository returned.
                val cacheManager = KitImageCacheManager(context, KitType.USER)
                // Both the repository call and the cover file checks run off the main thread.
                val kits = withContext(Dispatchers.IO) {
                    userKitsRepository.getUserKits(userId).map { kit ->
                        // Check for cached cover
                        val cachedCover = cacheManager.getCoverFile(kit.id)

                        if (cachedCover != null && cachedCover.exists()) {
                            kit.copy(localCoverPath = cachedCover.absolutePath)
                        } else {
                            kit
                        }
                    }
                }

                // Success is published before the two background checks start; their results
                // arrive later through separate flows.
                _uiState.value = ListUserKitsUiState.Success(kits)

                Log.d(TAG, "✅ ${kits.size} kits do usuário carregados")

                // Verificar quais kits podem ser deletados fisicamente
                updateUndeletableKits(kits)

                // Verificar em background quais kits offline ainda existem
                verifyOfflineKitsInBackground()

            } catch (e: Exception) {
                // Any other failure, whatever its cause, leads to the offline fallback, not only a
                // lost connection.
                if (e is CancellationException) throw e
                // Supabase failed - try offline cache
                Log.d(TAG, "📴 Sem conexão com Supabase, tentando fallback offline: ${e.message}")
                loadOfflineKitsFallback(e)
            }
        }
    }

    /**
     * Publica um kit na comunidade
     */
    fun publishKit(kitId: String, name: String, description: String) {
        viewModelScope.launch {
            _isOperating.value = true
            try {
                Log.d(TAG, "Publicando kit: $kitId")
                withContext(Dispatchers.IO) {
                    userKitsRepository.publishKit(kitId, userId, name, description)
                }
                Log.d(TAG, "Kit publicado com sucesso: $kitId")
                // Set before the refresh, so the message is shown even if the following load ends
                // in Error.
                _successMessage.value = context.getString(R.string.kit_published)
                forceRefresh()
            } catch (e: Exception) {
                val errorMessage = "Erro ao publicar kit: ${e.message}"
                Log.e(TAG, errorMessage, e)
                CrashlyticsHelper.recordException(
                    exception = e,
                    context = mapOf("userId" to userId, "kitId" to kitId)
                )
                _uiState.value = ListUserKitsUiState.Error(errorMessage)
            } finally {
                _isOperating.value = false
            }
        }
    }
}
