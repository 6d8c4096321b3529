package com.belnonia.instrument.features.play.kits

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.belnonia.instrument.features.create.KitType
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Keep this delegate top-level so only one DataStore instance opens the "offline_kits" file.
 */
private val Context.offlineKitsDataStore: DataStore<Preferences> by preferencesDataStore(name = "offline_kits")

/**
 * Gerenciador de Kits Offline
 *
 * RESPONSABILIDADES:
 * - Criar e gerenciar o registro JSON de kits offline no DataStore
 * - Verificar integridade dos kits (arquivos locais)
 * - Atualizar status online/offline conforme download/remoção de pads
 * - Fornecer dados consolidados dos kits offline para o player
 *
 * THREAD-SAFETY:
 * - Marcação, remoção e limpeza de kits são protegidas por Mutex
 * - Verificações em background não bloqueiam a UI
 */
class OfflineKitManager(private val context: Context) {

    /**
     * Extra stored fields are ignored when decoding, and default-valued fields are still written,
     * so saved entries decode back to the same values.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    private val mutex = Mutex()
    private val dataKey = stringPreferencesKey(DATA_KEY)
    private val mapSerializer = MapSerializer(String.serializer(), OfflineKitData.serializer())

    companion object {
        private const val DATA_KEY = "offline_kits_data"
        private const val TAG = "OfflineKitManager"
    }

    // ═══════════════════════════════════════════════════════════════════════
    // OPERAÇÕES PRINCIPAIS
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Marca um kit como disponível offline com todos os seus pads
     */
    suspend fun markKitAsOffline(kitData: OfflineKitData) =
        mutex.withLock {
            try {
                // The read and the write happen under one lock so two concurrent marks cannot drop
                // each other's entries.
                val currentKits = getOfflineKitsInternal().toMutableMap()
                // Whatever flag and timestamp the caller passed are replaced, and any earlier
                // entry with the same kitId is overwritten.
                currentKits[kitData.kitId] = kitData.copy(
                    isAvailableOffline = true,
                    lastVerifiedAt = System.currentTimeMillis()
                )
                saveOfflineKits(currentKits)
                Log.d(TAG, "✅ Kit ${kitData.kitId} marcado como OFFLINE (${kitData.pads.size} pads)")
            } catch (e: Exception) {
                // Errors are logged and swallowed, so the caller cannot tell whether the kit was
                // saved.
                Log.e(TAG, "❌ Erro ao marcar kit como offline: ${e.message}", e)
            }
        }

    /**
     * Marca um kit como ONLINE (desativa offline)
     */
    suspend fun markKitAsOnline(kitId: String) {
        mutex.withLock {
            try {
                val currentKits = getOfflineKitsInternal()
                val kitData = currentKits[kitId]
                // An unknown kitId is a no-op, and no entry is created.
                if (kitData != null) {
                    val updatedKits = currentKits.toMutableMap()
                    updatedKits[kitId] = kitData.copy(
                        isAvailableOffline = false,
                        lastVerifiedAt = System.currentTimeMillis()
                    )
                    saveOfflineKits(updatedKits)
                    Log.d(TAG, "⚠️ Kit $kitId marcado como ONLINE (assets faltando)")
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao marcar kit como online: ${e.message}", e)
            }
        }
    }


    /**
     * Remove um kit do registro offline
     */
    suspend fun removeOfflineKit(kitId: String) {
        mutex.withLock {
            try {
                val currentKits = getOfflineKitsInternal()
                if (currentKits.containsKey(kitId)) {
                    val updatedKits = currentKits.toMutableMap()
                    updatedKits.remove(kitId)
                    saveOfflineKits(updatedKits)
                    Log.d(TAG, "🗑️ Kit $kitId removido do registro offline")
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao remover kit offline: ${e.message}", e)
            }
        }
    }

    /**
     * Verifica se um kit está disponível offline
     */
    suspend fun isKitAvailableOffline(kitId: String): Boolean {
        // Both an unregistered kit and a kit flagged online return false.
        val kit = getOfflineKits()[kitId]
        return kit?.isAvailableOffline == true
    }

    /**
     * Retorna os dados de um kit offline
     */
    suspend fun getOfflineKitData(kitId: String): OfflineKitData? {
        return getOfflineKits()[kitId]
    }

    /**
     * Verifica a integridade de um kit específico
     * Checa se os arquivos locais ainda existem
     */
    suspend fun verifyKitIntegrity(kitId: String): KitIntegrityResult {
        return withContext(Dispatchers.IO) {
            val kitData = getOfflineKitData(kitId) ?: return@withContext KitIntegrityResult.NotRegistered

            val missingAudio = mutableListOf<String>()
            val missingImages = mutableListOf<String>()
            val invalidPads = mutableListOf<String>()

            for (pad in kitData.pads) {
                // Verificar arquivo de áudio
                val soundPath = pad.localSoundPath
                // A null or empty sound path counts as missing, the same as a file that no longer
                // exists.
                if (soundPath.isNullOrEmpty() || !File(soundPath).exists()) {
                    missingAudio.add(pad.padId)
                    invalidPads.add(pad.padId)
                }

                // Verificar imagem (se existir)
                val imagePath = pad.localImagePath
                // The image is optional, so an empty path is skipped. A missing image file is only
                // reported and does not invalidate the kit.
                if (!imagePath.isNullOrEmpty() && !File(imagePath).exists()) {
                    missingImages.add(pad.padId)
                }
            }

            // Only missing audio invalidates a kit, so a kit with every sound present but some
            // images missing still returns Valid. The entry stays registered, flagged online, so
            // it can be checked again later.
            if (missingAudio.isNotEmpty()) {
                // This takes the mutex, and Mutex is not reentrant, so verifyKitIntegrity must not
                // be called by code already holding the lock.
                markKitAsOnline(kitId)
                KitIntegrityResult.Invalid(invalidPads, missingImages, missingAudio)
            } else {
                markKitAsVerified(kitId)
                KitIntegrityResult.Valid
            }
        }
    }

    /**
     * Remove todos os registros offline
     */
    suspend fun clearAll() =
        mutex.withLock {
            // Unlike the other writers, this does not catch exceptions, so DataStore failures
            // reach the caller.
            context.offlineKitsDataStore.edit { prefs ->
                prefs.remove(dataKey)
            }
            Log.d(TAG, "🗑️ Todos os registros offline removidos")
        }

    /**
     * Verifica a integridade de TODOS os kits registrados
     *
     * @param onProgress Callback de progresso (kitId, isValid)
     * @return Mapa com os resultados de cada kit
     */
    suspend fun verifyAllKitsInBackground(
        onProgress: ((String, Boolean) -> Unit)? = null
    ): Map<String, KitIntegrityResult> {
        return withContext(Dispatchers.IO) {
            val results = mutableMapOf<String, KitIntegrityResult>()
            val kits = getOfflineKits()

            Log.d(TAG, "🔍 Iniciando verificação de ${kits.size} kits offline...")

            // The key set is read once up front and kits are checked one after another. A kit
            // removed during the loop comes back as NotRegistered.
            for (kitId in kits.keys) {
                val result = verifyKitIntegrity(kitId)
                results[kitId] = result
                val isValid = result is KitIntegrityResult.Valid
                // The callback runs on the IO dispatcher, so UI updates made from it must switch
                // threads.
                onProgress?.invoke(kitId, isValid)

                Log.d(TAG, "  - Kit $kitId: ${if (isValid) "✅" else "❌"}")
            }

            val validCount = results.values.count { it is KitIntegrityResult.Valid }
            Log.d(TAG, "🔍 Verificação concluída: $validCount/${kits.size} kits válidos")

            results
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // CONSULTAS
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Retorna todos os kits registrados
     */
    suspend fun getOfflineKits(): Map<String, OfflineKitData> {
        // This takes one snapshot of the registry and does not keep observing it.
        return observeOfflineKits().first()
    }

    /**
     * Retorna apenas os IDs dos kits disponíveis offline
     */
    suspend fun getAvailableOfflineKitIds(): Set<String> {
        return getOfflineKits()
            .filterValues { it.isAvailableOffline }
            .keys
    }

    /**
     * Retorna kits offline filtrados por tipo
     */
    suspend fun getOfflineKitsByType(kitType: KitType): List<OfflineKitData> {
        return getOfflineKits().values
            .filter { it.kitType == kitType }
    }

    /**
     * Observa mudanças nos kits offline
     */
    fun observeOfflineKits(): Flow<Map<String, OfflineKitData>> {
        // A missing key or undecodable JSON yields an empty map, so the flow keeps emitting
        // instead of failing.
        return context.offlineKitsDataStore.data.map { prefs ->
            try {
                val jsonData = prefs[dataKey]
                if (jsonData != null) {
                    json.decodeFromString(mapSerializer, jsonData)
                } else {
                    emptyMap()
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao ler kits offline: ${e.message}", e)
                emptyMap()
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // OPERAÇÕES INTERNAS
    // ═══════════════════════════════════════════════════════════════════════

    private suspend fun getOfflineKitsInternal(): Map<String, OfflineKitData> {
        return try {
            val prefs = context.offlineKitsDataStore.data.first()
            val jsonData = prefs[dataKey]
            if (jsonData != null) {
                json.decodeFromString(mapSerializer, jsonData)
            } else {
                emptyMap()
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao ler kits offline: ${e.message}", e)
            throw e
        }
    }

    private suspend fun saveOfflineKits(kits: Map<String, OfflineKitData>) {
        // The whole registry is stored as a single JSON string, so every change rewrites all kits.
        val jsonData = json.encodeToString(mapSerializer, kits)
        context.offlineKitsDataStore.edit { prefs ->
            prefs[dataKey] = jsonData
        }
    }

    /**
     * Atualiza o timestamp de verificação de um kit
     */
    private suspend fun markKitAsVerified(kitId: String) {
        // This runs under the mutex and does nothing if the kit was removed in the meantime.
        mutex.withLock {
            try {
                val currentKits = getOfflineKitsInternal()
                val kitData = currentKits[kitId] ?: return
            
                // Only the timestamp changes here, so a Valid result never sets isAvailableOffline
                // back to true on a kit that was flagged online.
                currentKits.toMutableMap().apply {
                    put(kitId, kitData.copy(
                        lastVerifiedAt = System.currentTimeMillis()
                    ))
                    saveOfflineKits(this)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao atualizar timestamp: ${e.message}", e)
            }
        }
    }
}
