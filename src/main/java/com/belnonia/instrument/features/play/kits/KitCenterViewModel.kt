package com.belnonia.instrument.features.play.kits

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.remote.dto.KitDto
import com.belnonia.instrument.core.remote.dto.toKit
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.community.CommunityRepository
import com.belnonia.instrument.features.create.KitImageCacheManager
import com.belnonia.instrument.features.create.KitType
import com.belnonia.instrument.features.play.Kit
import com.belnonia.instrument.features.play.tasks.UserTask
import com.belnonia.instrument.features.play.tasks.UserTaskPreferences
import com.belnonia.instrument.features.play.tasks.UserTaskRepository
import com.belnonia.instrument.features.play.tasks.UserTaskRepositoryImpl
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class KitCenterViewModel(
  private val context: Context,
  private val config: InstrumentConfig,
) : ViewModel() {

  // Gerenciador de Offline Kits
  private val offlineKitManager = OfflineKitManager(context)

  // Repositório de comunidade (para salvar kits)
  private val communityRepository = CommunityRepository()

  // Repositório e preferências de tarefas
  private val userTaskPreferences = UserTaskPreferences(context)
  private val userTaskRepository: UserTaskRepository = UserTaskRepositoryImpl(context, userTaskPreferences)

  // Preferências de kits desbloqueados por anúncio
  private val adUnlockedKitsPreferences = AdUnlockedKitsPreferences(context)

  // Estado da tarefa atual do usuário
  private val _currentUserTask = MutableStateFlow<UserTask?>(null)
  val currentUserTask: StateFlow<UserTask?> = _currentUserTask.asStateFlow()


  // IDs das tasks que foram completadas
  val completedTaskKeys = userTaskPreferences.observeCompletedTasks()
    .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

  // IDs dos kits que foram desbloqueados pela task atual
  // Usamos isso para desbloquear apenas UM kit específico quando uma task é completada
  val unlockedKitsByTask = userTaskPreferences.observeUnlockedKits()
    .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

  // IDs dos kits que foram desbloqueados via watchAd
  val adUnlockedKits = adUnlockedKitsPreferences.observeAdUnlockedKits()
    .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

  private val _uiState = MutableStateFlow<KitCenterUiState>(KitCenterUiState.Loading)
  val uiState: StateFlow<KitCenterUiState> = _uiState.asStateFlow()

  private val _searchQuery = MutableStateFlow("")
  val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

  // Kits salvos pelo perfil atual
  private val _savedKitIds = MutableStateFlow<Set<String>>(emptySet())
  val savedKitIds: StateFlow<Set<String>> = _savedKitIds.asStateFlow()
  
  // Controle de dupla chamada para saveKitToLibrary
  private val _isSavingKit = MutableStateFlow(false)
  val isSavingKit: StateFlow<Boolean> = _isSavingKit.asStateFlow()

  // Estado dos kits offline (kit id -> isAvailableOffline)
  // Apenas kits 100% verificados como disponíveis offline serão true
  // Inicializa vazio e é carregado assincronamente para não bloquear o main thread
  val offlineKitIds: StateFlow<Set<String>> = offlineKitManager.observeOfflineKits()
    .map { offlineKits ->
      offlineKits.filterValues { it.isAvailableOffline }.keys
    }
    .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

  private var allKits: List<Kit> = emptyList()

  // The last load of the saved kit ids started; each waits for the one before it, and
  // toggleKitInLibrary waits for the last.
  private var savedKitIdsLoad: Job? = null

  /**
   * Both calls only launch coroutines, so kits and tasks load independently and may finish in
   * either order.
   */
  init {
    loadKits()
    loadUserTasks()
  }

  /**
   * Carrega a tarefa atual do usuário
   */
  private fun loadUserTasks() {
    viewModelScope.launch {
      try {
        val completed = userTaskPreferences.getCompletedTasks()
        val currentTask = userTaskRepository.getCurrentTask(completed)
        _currentUserTask.value = currentTask

        if (currentTask != null) {
          Log.d(TAG, "🎯 Tarefa atual: '${currentTask.key}' (prioridade ${currentTask.priority})")
        } else {
          Log.d(TAG, "✅ Todas as tarefas completadas")
        }
      } catch (e: Exception) {
        Log.e(TAG, "❌ Erro ao carregar tarefas: ${e.message}", e)
      }
    }
  }

  /**
   * Chamado quando uma tarefa é completada.
   * Marca a task como completa e desbloqueia o kit específico associado a ela.
   */
  suspend fun completeCurrentTask(taskKey: String, kitId: String) {
    // Errors are only logged; if the task is marked but the kit write throws, the task stays
    // completed without its kit unlocked.
    try {
      Log.d(TAG, "✅ Completando tarefa: '$taskKey' para kit: '$kitId'")

      // 1. Marca a task no banco
      userTaskPreferences.markTaskCompleted(taskKey)

      // 2. Marca o kit como "desbloqueado por task"
      userTaskPreferences.markKitUnlockedByTask(kitId)

      // Atualizar tarefa atual
      val completed = userTaskPreferences.getCompletedTasks()
      // The next task is chosen from the completed set read back after the write, so the task just
      // finished is included.
      val nextTask = userTaskRepository.getCurrentTask(completed)
      _currentUserTask.value = nextTask

      if (nextTask != null) {
        Log.d(TAG, "➡️ Próxima tarefa: '${nextTask.key}' (prioridade ${nextTask.priority})")
      } else {
        Log.d(TAG, "🎉 TODAS AS TAREFAS COMPLETADAS!")
      }
    } catch (e: Exception) {
      Log.e(TAG, "❌ Erro ao completar tarefa: ${e.message}", e)
    }
  }

  /**
   * Marca um kit como desbloqueado via anúncio (watchAd).
   * Não altera as tasks nem o estado de kits desbloqueados por task.
   */
  suspend fun markKitUnlockedByAd(kitId: String) {
    try {
      Log.d(TAG, "✅ Marcando kit '$kitId' como desbloqueado por anúncio")
      // Errors are only logged, so the caller cannot tell whether the unlock was stored.
      adUnlockedKitsPreferences.markKitUnlockedByAd(kitId)
    } catch (e: Exception) {
      Log.e(TAG, "❌ Erro ao marcar kit como desbloqueado por ad: ${e.message}", e)
    }
  }

  fun onSearchQueryChange(query: String) {
    _searchQuery.value = query
    // Filters synchronously and replaces uiState with Success, even while Loading or Error is
    // shown.
    applySearch()
  }

  /**
   * Each call launches a separate load; if two overlap, the one that finishes last sets allKits.
   */
  fun forceRefresh() {
    loadKits()
  }

  fun loadKits() {
    viewModelScope.launch {
      try {
        // Every reload shows Loading first; it is replaced by Success from applySearch or by Error
        // from the fallback.
        _uiState.value = KitCenterUiState.Loading
        val supabase = SupabaseClientProvider.getInstance()

        // Criar um cache manager temporário para buscar capas locais
        val kitImageCacheManager = KitImageCacheManager(
          context = context,
          kitType = KitType.DEFAULT
        )

        val kitDtos = supabase.from("kits")
          .select { filter { eq("is_default", true) } }
          .decodeList<KitDto>()

        allKits = kitDtos
          .map { dto ->
            val kit = dto.toKit()
            // Buscar capa local se tiver (use o getCoverFile do KitImageCacheManager)
            val coverFile = kitImageCacheManager.getCoverFile(kit.id)
            // Only a cover file that exists on disk is used; otherwise the kit keeps its remote
            // cover.
            val localCoverPath = coverFile?.takeIf { it.exists() }?.absolutePath
            
            // Apenas retorna o kit com localCoverPath
            // O offlineKitIds StateFlow irá determinar depois quais estão 100% disponíveis offline
            if (localCoverPath != null) kit.copy(localCoverPath = localCoverPath) else kit
          }
          .sortedWith(compareBy({ it.priority == null }, { it.priority }, { it.name }))
        // Re-applies the current search text to the new list, so a query typed during loading
        // still filters the result.
        applySearch()

        // Verificar kits offline em background (não bloqueia a UI)
        verifyOfflineKitsInBackground()

      } catch (error: Exception) {
        // Tentar carregar kits disponíveis offline quando o Supabase falha
        Log.d(TAG, "📴 Sem conexão com Supabase, tentando fallback offline: ${error.message}")

        // The fallback gets the original error so it can report the remote failure if the offline
        // path also fails.
        loadOfflineKitsFallback(error)
      }
    }
  }

  /**
   * Carrega kits que ESTÃO disponíveis offline quando o Supabase não está acessível.
   */
  private suspend fun loadOfflineKitsFallback(originalError: Exception) {
    try {
      Log.d(TAG, "📴 Tentando carregar kits offline como fallback...")

      val kitImageCacheManager = KitImageCacheManager(
        context = context,
        kitType = KitType.DEFAULT
      )

      // Busca apenas kits padrão que estão 100% disponíveis offline (esta aba abre kits como DEFAULT)
      val offlineKits = offlineKitManager.getOfflineKits()
        .filter { it.value.isAvailableOffline && it.value.kitType == KitType.DEFAULT }
        .values
        .map { entry ->
          val kit = entry.toKit()
          // Buscar capa local se tiver
          val localCoverPath = if (kit.localCoverPath == null) {
            // An entry that already has a cover path keeps it; only missing paths are looked up in
            // the cache.
            val coverFile = kitImageCacheManager.getCoverFile(kit.id)
            if (coverFile != null && coverFile.exists()) {
              coverFile.absolutePath
            } else {
              null
            }
          } else {
            kit.localCoverPath
          }
          kit.copy(localCoverPath = localCoverPath)
        }

      // An empty offline list gives Error instead of an empty Success list.
      if (offlineKits.isNotEmpty()) {
        Log.d(TAG, "✅ ${offlineKits.size} kits offline carregados")
        // Same ordering as the remote path, so the list looks the same online and offline.
        allKits = offlineKits.sortedWith(compareBy({ it.priority == null }, { it.priority }, { it.name }))
        applySearch()
      } else {
        Log.d(TAG, "❌ Nenhum kit offline disponível")
        _uiState.value = KitCenterUiState.Error("Sem conexão e nenhum kit disponível offline")
      }
    } catch (fallbackError: Exception) {
      Log.e(TAG, "❌ Erro ao carregar kits offline", fallbackError)
      // Shows the original remote error, not fallbackError, which is only logged.
      _uiState.value = KitCenterUiState.Error(
        "Erro ao carregar kits: ${originalError.localizedMessage}"
      )
    }
  }

  /**
   * Verifica a disponibilidade dos kits offline em background.
   */
  private fun verifyOfflineKitsInBackground() {
    // Runs on IO so file checks stay off the main thread; failures are only logged and do not
    // change uiState.
    viewModelScope.launch(Dispatchers.IO) {
      try {
        Log.d(TAG, "🔍 Iniciando verificação de kits offline...")
        offlineKitManager.verifyAllKitsInBackground { kitId, isAvailable ->
          val status = if (isAvailable) "✅" else "❌"
          Log.d(TAG, "  Kit $kitId: $status")
        }
      } catch (e: Exception) {
        Log.e(TAG, "❌ Erro ao verificar kits offline: ${e.message}", e)
      }
    }
  }

  private fun applySearch() {
    val q = _searchQuery.value
    // A blank query, including only spaces, shows every kit; a kit with a null description matches
    // on its name only.
    val filtered = if (q.isBlank()) allKits else
      allKits.filter { kit ->
        kit.name.contains(q, ignoreCase = true) ||
          kit.description?.contains(q, ignoreCase = true) == true
      }
    _uiState.value = KitCenterUiState.Success(filtered)
  }

  // ─── Saved Kits (Biblioteca) ────────────────────────────────────────────────

  fun loadSavedKitIds(profileId: String) {
    val previous = savedKitIdsLoad
    savedKitIdsLoad = viewModelScope.launch {
      // One load at a time, so an earlier read can't land after a later one.
      previous?.join()
      try {
        val ids = communityRepository.getSavedKitIds(profileId)
        _savedKitIds.value = ids
        Log.d(TAG, "📚 ${ids.size} kits salvos carregados")
      } catch (e: Exception) {
        Log.e(TAG, "❌ Erro ao carregar kits salvos: ${e.message}", e)
      }
    }
  }

  /**
   * Salva ou remove um kit da biblioteca do perfil.
   * @return true se operação bem-sucedida
   */
  suspend fun toggleKitInLibrary(kitId: String, profileId: String): Boolean {
    // Stays true for the whole call; the finally block resets it on every path, including
    // exceptions.
    _isSavingKit.value = true
    return try {
      // Save or remove is decided from the local set, so a loadSavedKitIds still running is waited
      // for; otherwise a saved kit looks unsaved and is saved again, or the load lands over this change.
      savedKitIdsLoad?.join()
      val isCurrentlySaved = _savedKitIds.value.contains(kitId)
      if (isCurrentlySaved) {
        val removed = communityRepository.removeKitFromLibrary(kitId, profileId)
        if (removed) {
          // The local set changes only when the repository reports success; on false or an
          // exception it stays as it was.
          _savedKitIds.value = _savedKitIds.value - kitId
          Log.d(TAG, "🗑️ Kit $kitId removido da biblioteca")
        }
        removed
      } else {
        val saved = communityRepository.saveKitToLibrary(kitId, profileId)
        if (saved) {
          _savedKitIds.value = _savedKitIds.value + kitId
          Log.d(TAG, "💾 Kit $kitId salvo na biblioteca")
        }
        saved
      }
    } catch (e: Exception) {
      Log.e(TAG, "❌ Erro ao alternar kit na biblioteca: ${e.message}", e)
      // Exceptions are reported to the caller as false, the same as a refused operation.
      false
    } finally {
      _isSavingKit.value = false
    }
  }

  companion object {
    private const val TAG = "KitCenterVM"
  }
}
