/*
 * Stores the set of kit ids unlocked through ads in a Preferences DataStore, as one JSON-array
 * string under a single key. Reads go through observeAdUnlockedKits, which decodes that string on
 * each emission, and the one-shot getters take its first value. The write methods (mark, remove
 * and clear) each run under a per-instance Mutex. Mark and remove read the current set, change it
 * in memory and write the whole set back. Decode errors turn into an empty set, and write errors
 * are logged rather than rethrown.
 */
package com.belnonia.instrument.features.play.kits

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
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

/**
 * This is a top-level delegate, so every instance of the class below shares the one DataStore it
 * creates for this file name.
 */
internal val Context.adUnlockedKitsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "ad_unlocked_kits",
)

class AdUnlockedKitsPreferences(private val context: Context) {

    // Serializes this instance's read-modify-write sequences, so two concurrent mark or remove
    // calls cannot both read the same old set and lose one change. It does not guard against other
    // instances.
    private val mutex = Mutex()

    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    // The unlocked kit ids are stored as a single JSON-encoded string
    private val adUnlockedKitsKey = stringPreferencesKey(AD_UNLOCKED_KITS_KEY)

    // Encodes the set as a JSON array, so a set holding rock and jazz is stored as
    // ["rock","jazz"].
    private val setSerializer = SetSerializer(String.serializer())

    suspend fun clearAllAdUnlockedKits(): Int {
        return mutex.withLock {
            try {
                context.adUnlockedKitsDataStore.edit { preferences ->
                    preferences.remove(adUnlockedKitsKey)
                }
                Log.d(TAG, "🗑️ Todos os kits desbloqueados por ad foram limpos")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao limpar kits desbloqueados: ${e.message}", e)
            }
        }
    }

    suspend fun getAdUnlockedKits(): Set<String> {
        return observeAdUnlockedKits().first()
    }

    suspend fun isKitUnlockedByAd(kitId: String): Boolean {
        return kitId in getAdUnlockedKits()
    }

    // For example, a stored ["a"] plus "b" saves ["a","b"]. Marking "a" again leaves the set
    // unchanged but still rewrites it.
    suspend fun markKitUnlockedByAd(kitId: String): Int {
        return mutex.withLock {
            try {
                val currentUnlocked = getAdUnlockedKitsInternal()
                val newUnlocked = currentUnlocked + kitId

                saveAdUnlockedKits(newUnlocked)

                Log.d(TAG, "✅ Kit '$kitId' marcado como DESBLOQUEADO por anúncio (total: ${newUnlocked.size})")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao marcar kit como desbloqueado por ad: ${e.message}", e)
            }
        }
    }

    // Emits a new set on each DataStore change. A missing key means nothing is unlocked, and a
    // string that fails to decode is logged and also read as empty.
    fun observeAdUnlockedKits(): Flow<Set<String>> {
        return context.adUnlockedKitsDataStore.data.map { preferences ->
            try {
                val jsonString = preferences[adUnlockedKitsKey]
                if (jsonString != null) {
                    json.decodeFromString(setSerializer, jsonString)
                } else {
                    emptySet()
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao ler kits desbloqueados por ad: ${e.message}", e)
                emptySet()
            }
        }
    }

    // Removing an id that is absent writes back the same set. The key stays present even when the
    // set becomes empty, unlike in clearAllAdUnlockedKits, which deletes it.
    suspend fun removeAdUnlockedKit(kitId: String): Int {
        return mutex.withLock {
            try {
                val currentUnlocked = getAdUnlockedKitsInternal()
                val newUnlocked = currentUnlocked - kitId

                saveAdUnlockedKits(newUnlocked)

                Log.d(TAG, "🔄 Kit '$kitId' removido dos desbloqueados por ad")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao remover kit desbloqueado: ${e.message}", e)
            }
        }
    }

    // Performs the same read as getAdUnlockedKits, but is called only with the mutex held, so this
    // instance's other writers cannot change the set before the following save.
    private suspend fun getAdUnlockedKitsInternal(): Set<String> {
        return observeAdUnlockedKits().first()
    }

    // Overwrites the whole stored string with the given set, and callers hold the mutex.
    private suspend fun saveAdUnlockedKits(kits: Set<String>) {
        context.adUnlockedKitsDataStore.edit { preferences ->
            preferences[adUnlockedKitsKey] = json.encodeToString(setSerializer, kits)
        }
    }

    companion object {
        private const val TAG = "AdUnlockedKitsPrefs"
        private const val AD_UNLOCKED_KITS_KEY = "ad_unlocked_kits"
    }
}
