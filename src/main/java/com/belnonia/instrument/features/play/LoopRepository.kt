package com.belnonia.instrument.features.play

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.belnonia.instrument.core.cache.PersistentCacheManager
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.remote.dto.LoopDto
import com.belnonia.instrument.core.remote.dto.toLoop
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Repository para gerenciar operações de dados relacionadas a loops.
 *
 * <p>Combina o cache local com a consulta remota ao Supabase e persiste
 * o loop atual do usuário.</p>
 *
 */
class LoopRepository(
    private val context: Context,
    private val config: InstrumentConfig
) {

    companion object {
        private const val TAG = "LoopRepository"
        private const val PREFS_NAME = "loop_prefs"
        private const val KEY_CURRENT_LOOP = "current_loop"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val supabaseClient = SupabaseClientProvider.instance

    /**
     * Gerenciador de cache persistente para dados de loops, com duração de 1 dia.
     */
    private val loopsCache = PersistentCacheManager(
        context = context,
        name = "loops_cache_${config.appType.name.lowercase()}",
        serializer = ListSerializer(Loop.serializer()),
        expirationTimeMs = 24 * 60 * 60 * 1000L // 1 dia em milissegundos
    )

    /**
     * Stays Loading until the first refresh publishes a result.
     */
    private val _loopsState = MutableStateFlow<LoopsState>(LoopsState.Loading)
    val loopsState = _loopsState.asStateFlow()

    /**
     * Estados possíveis para a lista de loops baseados na fase de carregamento de dados.
     */
    sealed class LoopsState {
        object Loading : LoopsState()
        data class Success(val loops: List<Loop>) : LoopsState()
        data class Error(val message: String) : LoopsState()
    }

    /**
     * Obtém o loop atual do usuário a partir do armazenamento persistente.
     *
     * <p>Desserializa o objeto Loop previamente salvo. Se a leitura falhar,
     * o valor salvo é removido.</p>
     *
     * @return O objeto Loop atual do usuário, ou null se não houver nenhum salvo
     */
    val currentLoop: Loop?
        get() {
            val loopJson = prefs.getString(KEY_CURRENT_LOOP, null)
            return loopJson?.let {
                try {
                    // Decodes from preferences on every read of the property; no decoded copy is
                    // kept in memory.
                    Json.decodeFromString(Loop.serializer(), it).also { loop ->
                        Log.d(TAG, "Loop persistido carregado: ${loop.name}")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Erro ao carregar loop atual persistido", e)
                    // Removes a stored value that can't be decoded, so later reads return null
                    // instead of failing and logging on every access.
                    clearCurrentLoop()
                    null
                }
            }
        }

    /**
     * Salva o loop selecionado pelo usuário para persistência.
     *
     * <p>Serializa o objeto Loop completo em JSON nas preferências.</p>
     *
     * @param loop O objeto Loop a ser salvo como atual
     */
    fun setCurrentLoop(loop: Loop) {
        Log.d(TAG, "Salvando loop atual: ${loop.name}")
        try {
            val json = Json.encodeToString(Loop.serializer(), loop)
            // apply() writes to disk in the background, so a failed disk write is not caught here.
            // The catch only covers encoding errors.
            prefs.edit().putString(KEY_CURRENT_LOOP, json).apply()
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao salvar loop atual", e)
        }
    }

    /**
     * Remove o loop atual do armazenamento persistente.
     */
    fun clearCurrentLoop() {
        prefs.edit().remove(KEY_CURRENT_LOOP).apply()
    }

    /**
     * Atualiza a lista de loops com suporte a filtro de busca.
     *
     * <p>Sem filtro, usa o cache quando disponível; buscas com filtro vão sempre
     * à rede. Em caso de erro, recorre ao cache, mesmo expirado.</p>
     *
     * @param searchQuery Query de busca opcional
     */
    suspend fun refreshLoops(searchQuery: String = "") {
        withContext(Dispatchers.IO) {
            try {
                if (searchQuery.isBlank()) {
                    val cachedLoops = loopsCache.get()
                    if (cachedLoops != null) {
                        Log.d(TAG, "📦 USANDO CACHE: ${cachedLoops.size} loops carregados do disco (sem requisição ao Supabase)")
                        _loopsState.value = LoopsState.Success(cachedLoops)
                        // A cache hit publishes Success without first emitting Loading and makes
                        // no network request.
                        return@withContext
                    }

                    _loopsState.value = LoopsState.Loading
                    Log.d(TAG, "🌐 BUSCANDO DO SUPABASE: Cache expirado ou inexistente...")

                    val freshLoops = fetchLoopsFromSupabase()
                    // Only unfiltered results are cached. Filtered searches never replace the
                    // cached full list.
                    loopsCache.set(freshLoops)
                    _loopsState.value = LoopsState.Success(freshLoops)
                    Log.d(TAG, "✅ SUPABASE → CACHE: ${freshLoops.size} loops salvos no cache")
                } else {
                    // Buscas com filtro SEMPRE vão para a rede (ignora cache)
                    _loopsState.value = LoopsState.Loading
                    Log.d(TAG, "🔍 BUSCA COM FILTRO: Ignorando cache (query='$searchQuery')")

                    val loops = fetchLoopsFromSupabase(searchQuery)
                    _loopsState.value = LoopsState.Success(loops)
                    Log.d(TAG, "✅ RESULTADO DA BUSCA: ${loops.size} loops encontrados")
                }
            } catch (e: Exception) {
                // The exception message becomes part of the Error state text when no cache exists.
                val errorMsg = "📴 Sem conexão, usando cache: ${e.message}"
                Log.d(TAG, errorMsg)

                // Runs for any failure, including a failed filtered search, so a search error can
                // show the full unfiltered cached list. Error is set only when the cache has
                // nothing to give, expired or not.
                val cachedLoops = loopsCache.get(includeExpired = true)
                if (cachedLoops != null) {
                    Log.d(TAG, "⚠️ FALLBACK: Usando cache expirado devido a erro de rede (${cachedLoops.size} loops)")
                    _loopsState.value = LoopsState.Success(cachedLoops)
                } else {
                    _loopsState.value = LoopsState.Error(errorMsg)
                }
            }
        }
    }

    /**
     * Força atualização imediata dos loops da rede, ignorando cache.
     *
     * <p>Busca os loops do Supabase, grava o resultado no cache e atualiza o estado.</p>
     */
    suspend fun forceRefresh(): Any {
        return withContext(Dispatchers.IO) {
            try {
                _loopsState.value = LoopsState.Loading
                Log.d(TAG, "🔄 FORÇA ATUALIZAÇÃO: Ignorando cache, buscando do Supabase...")
                val freshLoops = fetchLoopsFromSupabase()
                loopsCache.set(freshLoops)
                _loopsState.value = LoopsState.Success(freshLoops)
                Log.d(TAG, "✅ ATUALIZAÇÃO FORÇADA: ${freshLoops.size} loops salvos no cache")
            } catch (e: Exception) {
                val errorMsg = "Erro ao forçar atualização: ${e.message}"
                Log.e(TAG, errorMsg, e)
                // Unlike refreshLoops, this does not fall back to the cache, and the cache is left
                // unchanged on failure.
                _loopsState.value = LoopsState.Error(errorMsg)
            }
        }
    }

    /**
     * Invalida completamente o cache de loops armazenado localmente.
     */
    suspend fun clearCache() {
        // Does not touch loopsState, so the current list stays visible until the next refresh.
        loopsCache.clear()
    }

    /**
     * Busca loops do Supabase filtrados por instrumento e, se houver query, pelo nome.
     *
     * @return List<Loop> Lista de loops encontrados
     * @throws Exception em caso de erro de rede ou problemas na query
     */
    private suspend fun fetchLoopsFromSupabase(searchQuery: String = ""): List<Loop> {
        return withContext(Dispatchers.IO) {
            try {
                // Uses the same lowercased enum name as the cache preferences name, so each app
                // type queries its own rows and keeps its own cache.
                val appTypeName = config.appType.name.lowercase()
                Log.d(TAG, "Buscando loops: instrument=$appTypeName, query='$searchQuery'")

                val response = if (searchQuery.isNotBlank()) {
                    supabaseClient.from("loops")
                        .select {
                            filter {
                                eq("instrument", appTypeName)
                                // ILIKE makes this a case-insensitive substring match. The query
                                // is inserted as is, so any % or _ it contains acts as a wildcard.
                                ilike("name", "%$searchQuery%")
                            }
                        }.decodeList<LoopDto>()
                } else {
                    supabaseClient.from("loops")
                        .select {
                            filter {
                                eq("instrument", appTypeName)
                            }
                        }.decodeList<LoopDto>()
                }

                Log.d(TAG, "Loops encontrados: ${response.size}")
                response.map { it.toLoop() }

            } catch (e: Exception) {
                Log.d(TAG, "📴 Sem conexão com Supabase: ${e.message}")
                // Rethrows so the caller decides whether to fall back to the cache.
                throw e
            }
        }
    }
}
