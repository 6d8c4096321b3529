package com.belnonia.instrument.shared.repository

import android.content.Context
import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.cache.PersistentCacheManager
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.remote.dto.KitDto
import com.belnonia.instrument.core.remote.dto.toKit
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.play.Kit
import com.belnonia.instrument.shared.InstrumentKitProvider
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer

/**
 * Repository para gerenciar dados de Kits via Supabase
 * Usa SEMPRE o Supabase como fonte única de dados
 */
class DefaultKitRepository(
    private val context: Context,
    private val config: InstrumentConfig
) : InstrumentKitProvider {
    
    private val TAG = "DefaultKitRepository"

    // Acesso ao Supabase client via provider centralizado.
    private val supabaseClient = SupabaseClientProvider.getInstance()
    
    // Cache persistente em disco com validade de 24 horas
    internal val kitsCache = PersistentCacheManager(
        context = context,
        name = "kits_cache_${config.appType.name.lowercase()}",
        serializer = ListSerializer(Kit.serializer()),
        expirationTimeMs = 24 * 60 * 60 * 1000L // 24 horas
    )
    
    sealed class KitsState {
        object Loading : KitsState()
        data class Success(val kits: List<Kit>) : KitsState()
        data class Error(val message: String) : KitsState()
    }
    
    /**
     * The state stays Loading until refreshKits or forceRefresh is first called.
     */
    private val _kitsState = MutableStateFlow<KitsState>(KitsState.Loading)
    val kitsState: StateFlow<KitsState> = _kitsState.asStateFlow()
    
    /**
     * This always returns an empty list. Kit data is only delivered through kitsState.
     */
    override fun getAvailableKits(): List<Kit> {
        // Retorna lista vazia - use kitsState para dados reais
        return emptyList()
    }
    
    /**
     * Limpa o cache persistente
     * Útil para forçar reload dos dados do Supabase
     */
    suspend fun clearCache() {
        // After this, the next refreshKits without a query goes to Supabase.
        kitsCache.clear()
    }
    
    /**
     * Força atualização dos dados do Supabase ignorando o cache
     */
    suspend fun forceRefresh() = withContext(Dispatchers.IO) {
            try {
                // Unlike refreshKits, a failure here ends in Error without trying the cached list.
                _kitsState.value = KitsState.Loading
                Log.d(TAG, "🔄 FORÇA ATUALIZAÇÃO: Ignorando cache, buscando do Supabase...")
                
                val kits = fetchKitsFromSupabase()
                
                // Salva o cache atualizado
                kitsCache.set(kits)
                
                _kitsState.value = KitsState.Success(kits)
                Log.d(TAG, "✅ ATUALIZAÇÃO FORÇADA: ${kits.size} kits salvos no cache")
                
            } catch (e: Exception) {
                val errorMsg = "Erro ao forçar atualização: ${e.message}"
                Log.e(TAG, errorMsg, e)
                CrashlyticsHelper.recordDataLoadingException(e, "kits_force_refresh")
                _kitsState.value = KitsState.Error(errorMsg)
            }
    }

    suspend fun refreshKits(searchQuery: String = "") {
        withContext(Dispatchers.IO) {
            try {
                // Se há query de busca, NÃO usar cache → sempre ir ao Supabase
                if (searchQuery.isNotBlank()) {
                    // Search results are never written to the cache, so it keeps the full
                    // instrument list and the next blank-query refresh still gets every kit from
                    // it.
                    _kitsState.value = KitsState.Loading
                    Log.d(TAG, "🔍 BUSCA COM FILTRO: Ignorando cache (query='$searchQuery')")
                    val kits = fetchKitsFromSupabase(searchQuery = searchQuery)
                    _kitsState.value = KitsState.Success(kits)
                    Log.d(TAG, "✅ RESULTADO DA BUSCA: ${kits.size} kits encontrados")
                    return@withContext
                }
                
                // 1) Tentar cache SOMENTE quando não há query de busca
                val cachedKits: List<Kit>? = kitsCache.get()
                
                // On a cache hit the state never goes through Loading, so observers see no loading
                // flash.
                if (cachedKits != null) {
                    Log.d(TAG, "📦 USANDO CACHE: ${cachedKits.size} kits carregados do disco (sem requisição ao Supabase)")
                    _kitsState.value = KitsState.Success(cachedKits)
                    return@withContext
                }
                
                _kitsState.value = KitsState.Loading
                Log.d(TAG, "🌐 BUSCANDO DO SUPABASE: Cache expirado ou inexistente...")
                
                // 2) Buscar do Supabase (única fonte de dados)
                val kits = fetchKitsFromSupabase()
                
                // 3) Salvar no cache local
                kitsCache.set(kits)
                
                _kitsState.value = KitsState.Success(kits)
                Log.d(TAG, "✅ SUPABASE → CACHE: ${kits.size} kits salvos no cache")
                
            } catch (e: Exception) {
                val errorMsg = "Erro ao buscar kits: ${e.message}"
                Log.e(TAG, errorMsg, e)
                CrashlyticsHelper.recordDataLoadingException(e, "kits", false)
                
                // Em caso de falha de rede: fallback para cache expirado (offline)
                val fallback = kitsCache.get(includeExpired = true)
                // If the cache also has no list, the error is shown instead.
                if (fallback != null) {
                    Log.d(TAG, "⚠️ FALLBACK: Usando cache expirado devido a erro de rede (${fallback.size} kits)")
                    // When the fallback is used, the same failure is recorded twice: first with
                    // false, then with true.
                    CrashlyticsHelper.recordDataLoadingException(e, "kits", true)
                    _kitsState.value = KitsState.Success(fallback)
                    return@withContext
                }
                
                _kitsState.value = KitsState.Error(errorMsg)
            }
        }
    }
    
    private suspend fun fetchKitsFromSupabase(searchQuery: String = ""): List<Kit> = withContext(Dispatchers.IO) {
        try {
            val appTypeString = config.appType.name.lowercase()
            Log.d(TAG, "Buscando kits: instrument=$appTypeString, query='$searchQuery'")

            val kitsDtoList = if (searchQuery.isNotBlank()) {
                // COM busca: ilike no nome (filtro direto no Supabase)
                supabaseClient.from("kits").select {
                    filter {
                        // The lowercase app type name must match the instrument column. The same
                        // string keys the disk cache, so each app type has its own cache.
                        eq("instrument", appTypeString)
                        // The query is placed between % wildcards unescaped, so a % or _ typed by
                        // the user also matches as a wildcard.
                        ilike("name", "%$searchQuery%")
                    }
                }.decodeList<KitDto>()
            } else {
                // SEM busca: todos os kits do instrumento (sem pagination)
                supabaseClient.from("kits").select {
                    filter {
                        eq("instrument", appTypeString)
                    }
                }.decodeList<KitDto>()
            }

            Log.d(TAG, "Kits encontrados: ${kitsDtoList.size}")

            // Converter e ordenar: com priority primeiro (1, 2, 3...), depois sem priority (alfabético)
            val kits = kitsDtoList.map { it.toKit() }.sortedWith(
                compareBy<Kit> { it.priority == null }
                    .thenBy { it.priority }
                    .thenBy { it.name }
            )
            
            // Log para debug da ordenação
            val withPriority = kits.count { it.priority != null }
            val withoutPriority = kits.count { it.priority == null }
            Log.d(TAG, "Kits ordenados por priority: $withPriority com priority, $withoutPriority sem priority")
            
            // Kits with a priority come first in ascending order because false sorts before true.
            // Kits without one follow by name. E.g. [B(null), X(2), A(null), Y(1)] becomes [Y, X,
            // A, B].
            return@withContext kits
            
        } catch (e: Exception) {
            // Apenas logar a mensagem do erro, sem stack trace completo
            Log.d(TAG, "📴 Sem conexão com Supabase: ${e.message}")
            CrashlyticsHelper.recordDataLoadingException(e, "kits_supabase")
            // The exception is rethrown so callers choose between the cache fallback and an error
            // state. It is recorded here and again by the caller.
            throw e
        }
    }
}
