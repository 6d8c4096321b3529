/*
 * Stores two string sets, completed task keys and kit ids unlocked by tasks, in the "user_tasks"
 * preferences DataStore. Each set is kept as JSON text under its own string key. Reads map the
 * DataStore flow and decode that text, giving an empty set when the key is absent or cannot be
 * parsed; the one-shot getters take the first emitted value. Every write holds a per-instance
 * mutex across its read–modify–write, so concurrent writes through one instance keep each other's
 * changes. Reads take no lock, and write failures are logged, not thrown.
 */
package com.belnonia.instrument.features.play.tasks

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
 * Declared at file level so that all UserTaskPreferences instances share one DataStore for the
 * file; DataStore allows only one active instance per file in a process.
 */
private val Context.userTasksDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_tasks")

/**
 * DataStore Preferences para gerenciar tarefas completadas do usuário
 * e kits/instrumentos que foram desbloqueados através dessas tarefas
 */
class UserTaskPreferences(private val context: Context) {

    // Mutex para sincronizar operações concorrentes
    private val mutex = Mutex()

    // Lenient parsing accepts loosely formed JSON text. Anything still unreadable falls through to
    // the empty-set fallback in the observers.
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    companion object {
        private const val TAG = "UserTaskPreferences"
        private const val COMPLETED_TASKS_KEY = "completed_tasks"
        private const val UNLOCKED_KITS_KEY = "unlocked_kits_by_task"
    }

    // Both keys hold a JSON array of strings, for example ["rate_google_play"].
    private val completedTasksKey = stringPreferencesKey(COMPLETED_TASKS_KEY)
    private val unlockedKitsKey = stringPreferencesKey(UNLOCKED_KITS_KEY)

    // Decoding into a Set merges duplicate entries in the stored array.
    private val setSerializer = SetSerializer(String.serializer())

    // Emits again on every change to the DataStore. A stored value that fails to decode reads as
    // an empty set, so the next markTaskCompleted overwrites it with just the new key.
    fun observeCompletedTasks(): Flow<Set<String>> {
        return context.userTasksDataStore.data.map { prefs ->
            try {
                prefs[completedTasksKey]?.let { jsonString ->
                    json.decodeFromString(setSerializer, jsonString)
                } ?: emptySet()
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao ler tarefas completadas: ${e.message}", e)
                emptySet()
            }
        }
    }

    fun observeUnlockedKits(): Flow<Set<String>> {
        return context.userTasksDataStore.data.map { prefs ->
            try {
                prefs[unlockedKitsKey]?.let { jsonString ->
                    json.decodeFromString(setSerializer, jsonString)
                } ?: emptySet()
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao ler kits desbloqueados: ${e.message}", e)
                emptySet()
            }
        }
    }

    // first() suspends until the DataStore emits its current data, then stops collecting.
    suspend fun getCompletedTasks(): Set<String> {
        return observeCompletedTasks().first()
    }

    suspend fun getUnlockedKits(): Set<String> {
        return observeUnlockedKits().first()
    }

    // Membership is exact string equality against the stored kit ids.
    suspend fun isKitUnlockedByTask(kitId: String): Boolean {
        return getUnlockedKits().contains(kitId)
    }

    suspend fun isTaskCompleted(key: String): Boolean {
        return getCompletedTasks().contains(key)
    }

    // === Operações atômicas com mutex ===

    suspend fun markKitUnlockedByTask(kitId: String) = mutex.withLock {
        // Read, add and write happen under the lock. For example, {"a"} plus "b" saves {"a","b"}
        // with a total of 2; re-adding "a" leaves the size unchanged but still writes.
        try {
            val currentKits = getUnlockedKitsInternal()
            val newKits = currentKits + kitId
            saveUnlockedKits(newKits)
            Log.d(TAG, "✅ Kit '$kitId' marcado como DESBLOQUEADO por tarefa (total: ${newKits.size})")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao marcar kit como desbloqueado: ${e.message}", e)
        }
    }

    suspend fun markTaskCompleted(key: String) = mutex.withLock {
        try {
            val currentTasks = getCompletedTasksInternal()
            val newTasks = currentTasks + key
            saveCompletedTasks(newTasks)
            Log.d(TAG, "✅ Tarefa '$key' marcada como COMPLETADA (total: ${newTasks.size})")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao marcar tarefa como completada: ${e.message}", e)
        }
    }

    suspend fun removeCompletedTask(key: String) = mutex.withLock {
        try {
            val currentTasks = getCompletedTasksInternal()
            // Removing a key that is not in the set saves the same set again.
            val newTasks = currentTasks - key
            saveCompletedTasks(newTasks)
            Log.d(TAG, "🔄 Tarefa '$key' removida das completadas")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao remover tarefa: ${e.message}", e)
        }
    }

    // === Métodos internos (sem mutex pois já estão protegidos) ===

    private suspend fun getCompletedTasksInternal(): Set<String> {
        // Kotlin's Mutex is not reentrant, so code inside withLock must call these lock-free
        // helpers and never another locking method of this class.
        return observeCompletedTasks().first()
    }

    private suspend fun getUnlockedKitsInternal(): Set<String> {
        return observeUnlockedKits().first()
    }

    private suspend fun saveCompletedTasks(tasks: Set<String>) {
        // edit replaces the whole JSON string in a single DataStore transaction.
        context.userTasksDataStore.edit { prefs ->
            val tasksJson = json.encodeToString(setSerializer, tasks)
            prefs[completedTasksKey] = tasksJson
        }
    }

    private suspend fun saveUnlockedKits(kits: Set<String>) {
        context.userTasksDataStore.edit { prefs ->
            val kitsJson = json.encodeToString(setSerializer, kits)
            prefs[unlockedKitsKey] = kitsJson
        }
    }

    // Only the completed-tasks key is removed; kits unlocked earlier stay unlocked.
    suspend fun clearAllTasks() = mutex.withLock {
        try {
            context.userTasksDataStore.edit { prefs ->
                prefs.remove(completedTasksKey)
            }
            Log.d(TAG, "🗑️ Todas as tarefas completadas foram limpas")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao limpar tarefas: ${e.message}", e)
        }
    }

    // After the key is removed, observeUnlockedKits emits an empty set.
    suspend fun clearAllUnlockedKits() = mutex.withLock {
        try {
            context.userTasksDataStore.edit { prefs ->
                prefs.remove(unlockedKitsKey)
            }
            Log.d(TAG, "🗑️ Todos os kits desbloqueados foram limpos")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao limpar kits desbloqueados: ${e.message}", e)
        }
    }
}
