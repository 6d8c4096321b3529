package com.belnonia.instrument.features.play.loops

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import androidx.datastore.preferences.preferencesDataStore

/**
 * Gerencia loops desbloqueados através de ANÚNCIOS
 * 
 * Esta classe armazena o ID dos loops que o usuário desbloqueou assistindo anúncios.
 */
class AdUnlockedLoopsPreferences(private val context: Context) {

    private val mutex = Mutex()

    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    // Chave para o DataStore de preferências
    private val adUnlockedLoopsKey = stringPreferencesKey(AD_UNLOCKED_LOOPS_KEY)

    private val setSerializer = SetSerializer(String.serializer())

    companion object {
        private const val TAG = "AdUnlockedLoopsPrefs"
        private const val AD_UNLOCKED_LOOPS_KEY = "ad_unlocked_loops"
    }

    /**
     * Obtém a lista de IDs de loops desbloqueados por anúncios
     * @return Set<String> com IDs dos loops desbloqueados (vazio se nenhum)
     */
    suspend fun getAdUnlockedLoops(): Set<String> {
        // This reads without the mutex, so it may run before a pending write finishes.
        return observeAdUnlockedLoops().first()
    }

    /**
     * Observa mudanças na lista de loops desbloqueados por anúncios
     * Emite valores sempre que a lista é atualizada
     */
    fun observeAdUnlockedLoops(): Flow<Set<String>> {
        return context.adUnlockedLoopsDataStore.data.map { preferences ->
            try {
                val jsonString = preferences[adUnlockedLoopsKey]
                if (jsonString != null) {
                    json.decodeFromString(setSerializer, jsonString)
                } else {
                    emptySet()
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao ler loops desbloqueados por ad: ${e.message}", e)
                emptySet()
            }
        }
    }

    /**
     * Obtém a lista de IDs de loops desbloqueados por anúncios (sem lock)
     */
    private suspend fun getAdUnlockedLoopsInternal(): Set<String> {
        // This read takes no lock because its callers already hold the mutex, and a Mutex is not
        // reentrant.
        return observeAdUnlockedLoops().first()
    }

    /**
     * Verifica se um loop específico foi desbloqueado por anúncio
     * @param loopId ID do loop a verificar
     * @return true se o loop foi desbloqueado por anúncio, false caso contrário
     */
    suspend fun isLoopUnlockedByAd(loopId: String): Boolean {
        return getAdUnlockedLoops().contains(loopId)
    }

    /**
     * Marca um loop como desbloqueado através de um anúncio
     * @param loopId ID do loop a desbloquear
     */
    suspend fun markLoopUnlockedByAd(loopId: String) = mutex.withLock {
        try {
            // The read, add and save must all run under the same mutex. Otherwise two concurrent
            // marks could both read {a} and save {a,b} and {a,c}, and the last write would drop
            // one id.
            val unlockedLoops = getAdUnlockedLoopsInternal()
            // Adding an id that is already present leaves the set unchanged, but the set is still
            // written again.
            val updatedLoops = unlockedLoops + loopId
            saveAdUnlockedLoops(updatedLoops)
            Log.d(TAG, "✅ Loop '$loopId' marcado como DESBLOQUEADO por anúncio (total: ${updatedLoops.size})")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao marcar loop como desbloqueado por ad: ${e.message}", e)
        }
    }

    /**
     * Remove um loop da lista de desbloqueados por anúncio
     * @param loopId ID do loop a remover
     */
    suspend fun removeAdUnlockedLoop(loopId: String) = mutex.withLock {
        try {
            val unlockedLoops = getAdUnlockedLoopsInternal()
            val updatedLoops = unlockedLoops - loopId
            saveAdUnlockedLoops(updatedLoops)
            Log.d(TAG, "🔄 Loop '$loopId' removido dos desbloqueados por ad")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao remover loop desbloqueado: ${e.message}", e)
        }
    }

    /**
     * Bloqueia TODOS os loops desbloqueados por anúncios
     */
    suspend fun clearAllAdUnlockedLoops() = mutex.withLock {
        try {
            // Limpa a lista de desbloqueados
            context.adUnlockedLoopsDataStore.edit { preferences ->
                preferences.remove(adUnlockedLoopsKey)
            }
            Log.d(TAG, "🗑️ Todos os loops desbloqueados por ad foram limpos")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao limpar loops desbloqueados: ${e.message}", e)
        }
    }

    /**
     * Salva a lista de loops desbloqueados por anúncios no armazenamento
     * @param loops Set<String> com IDs dos loops
     */
    private suspend fun saveAdUnlockedLoops(loops: Set<String>) {
        context.adUnlockedLoopsDataStore.edit { preferences ->
            val jsonString = json.encodeToString(setSerializer, loops)
            // The set is stored as one JSON array string, for example ["a","b"].
            preferences[adUnlockedLoopsKey] = jsonString
        }
    }
}

/**
 * Keep this top-level: DataStore allows only one active instance per file.
 */
private val Context.adUnlockedLoopsDataStore by preferencesDataStore(name = "ad_unlocked_loops")
