package com.belnonia.instrument.core.cache

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * This is declared once at top level so all callers share one DataStore for this file name.
 */
private val Context.dataStore by preferencesDataStore(name = "persistent_cache")

/**
 * 🔥 Gerenciador de Cache Persistente Thread-Safe
 *
 * @param context Contexto do Android
 * @param name Nome único do cache
 * @param serializer Serializador Kotlinx para o tipo T
 * @param expirationTimeMs Tempo em milissegundos até o cache expirar (padrão: 1 hora)
 */
class PersistentCacheManager<T>(
    private val context: Context,
    private val name: String,
    private val serializer: KSerializer<T>,
    private val expirationTimeMs: Long = DEFAULT_EXPIRATION_TIME
) {

    companion object {
        private const val TAG = "PersistentCache"
        const val DEFAULT_EXPIRATION_TIME = 60 * 60 * 1000L // ✅ 1 hora
        const val SHORT_EXPIRATION_TIME = 15 * 60 * 1000L // ✅ 15 minutos
        const val LONG_EXPIRATION_TIME = 24 * 60 * 60 * 1000L // ✅ 24 horas
    }

    // ✅ Mutex para operações atômicas
    private val mutex = Mutex()

    /**
     * Stored JSON carrying fields that T no longer declares still decodes instead of being cleared
     * as corrupt.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Keys come only from name, so two managers with the same name share one entry.
     */
    private val dataKey = stringPreferencesKey("${name}_data")
    private val timestampKey = longPreferencesKey("${name}_timestamp")

    /**
     * ✅ Salva dados no cache (thread-safe)
     */
    suspend fun set(data: T) = mutex.withLock {
        try {
            val jsonString = json.encodeToString(serializer, data)
            val timestamp = System.currentTimeMillis()

            // Data and timestamp are written in one edit, so readers see both or neither.
            context.dataStore.edit { prefs ->
                prefs[dataKey] = jsonString
                prefs[timestampKey] = timestamp
            }

            Log.d(TAG, "💾 Cache '$name' SALVO com sucesso (expira em ${expirationTimeMs}ms)")
        } catch (e: Exception) {
            // Failures are only logged; the caller cannot tell the save did not happen.
            Log.e(TAG, "❌ Erro ao salvar cache '$name': ${e.message}", e)
        }
    }

    /**
     * ✅ Limpa os dados e o timestamp do cache (thread-safe)
     */
    suspend fun clear() = mutex.withLock {
        context.dataStore.edit { prefs ->
            prefs.remove(dataKey)
            prefs.remove(timestampKey)
        }
    }

    /**
     * ✅ Obtém dados do cache (thread-safe)
     * With [includeExpired], an expired entry is returned too (the offline fallback).
     */
    suspend fun get(includeExpired: Boolean = false): T? = mutex.withLock {
        try {
            context.dataStore.data.map { prefs ->
                val timestamp = prefs[timestampKey]
                val jsonString = prefs[dataKey]

                // Verifica se há timestamp
                if (timestamp == null) {
                    return@map null
                }

                // ✅ Verifica se o cache expirou
                val timeSinceCache = System.currentTimeMillis() - timestamp
                // The boundary counts as expired: with the default 3,600,000 ms, a value saved
                // exactly one hour ago is rejected. hasValidCache uses the matching < test.
                val isExpired = timeSinceCache >= expirationTimeMs

                // Expired entries stay stored; only a failed read or clear() removes them.
                if (isExpired && !includeExpired) {
                    Log.d(TAG, "❌ Cache '$name' EXPIRADO (tempo decorrido: ${timeSinceCache}ms, limite: ${expirationTimeMs}ms)")
                    return@map null
                }

                // Verifica se há dados
                if (jsonString == null) {
                    return@map null
                }

                val timeLeft = expirationTimeMs - timeSinceCache
                Log.d(TAG, "✅ Cache '$name' VÁLIDO encontrado (expira em ${timeLeft}ms)")

                // ✅ Tenta deserializar
                json.decodeFromString(serializer, jsonString)
            }.first()
        } catch (e: Exception) {
            // The keys are removed inline instead of calling clear(), because Mutex is not
            // reentrant and clear() would wait forever on the lock this call already holds.
            Log.e(TAG, "❌ Erro ao ler cache '$name': ${e.message}. Limpando cache corrompido.", e)
            // ✅ Limpa cache corrompido (o mutex já está travado aqui)
            context.dataStore.edit { prefs ->
                prefs.remove(dataKey)
                prefs.remove(timestampKey)
            }
            null
        }
    }

    /**
     * ✅ Verifica se existe um cache válido (não expirado) (thread-safe)
     */
    suspend fun hasValidCache(): Boolean = mutex.withLock {
        context.dataStore.data.map { prefs ->
            val timestamp = prefs[timestampKey]
            // Only the timestamp is checked, so true does not mean get() will decode a value.
            if (timestamp == null) return@map false

            val timeSinceCache = System.currentTimeMillis() - timestamp
            timeSinceCache < expirationTimeMs
        }.first()
    }

    /**
     * ✅ Retorna quanto tempo falta para o cache expirar (thread-safe)
     */
    suspend fun getTimeUntilExpiration(): Long = mutex.withLock {
        context.dataStore.data.map { prefs ->
            val timestamp = prefs[timestampKey]
            if (timestamp == null) return@map 0L

            val timeSinceCache = System.currentTimeMillis() - timestamp
            val timeLeft = expirationTimeMs - timeSinceCache
            // Clamped so an expired or missing entry reports 0 rather than a negative time.
            if (timeLeft > 0) timeLeft else 0L
        }.first()
    }
}
