/*
 * Loads the locally provided tasks on the IO dispatcher and picks the next unfinished one.
 * getCurrentTask reuses getAllTasks, so a load failure becomes an empty list and then no current
 * task.
 */
package com.belnonia.instrument.features.play.tasks

import android.content.Context
import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implementação centralizada do repositório de tarefas.
 * Carrega tarefas locais do UserTaskProvider.
 */
class UserTaskRepositoryImpl(
    private val context: Context,
    private val userTaskPreferences: UserTaskPreferences
) : UserTaskRepository {

    companion object {
        private const val TAG = "UserTaskRepository"
    }

    override suspend fun getAllTasks(): List<UserTask> = withContext(Dispatchers.IO) {
        try {
            val tasks = UserTaskProvider.getAllTasks(context)
            Log.d(TAG, "📦 Tarefas locais carregadas: ${tasks.size} (prioridades: ${tasks.map { it.priority }})")
            tasks
        } catch (e: Exception) {
            // Any exception is logged and swallowed, so callers never see a load error, only an
            // empty list.
            Log.w(TAG, "❌ Erro ao carregar tarefas locais: ${e.message}", e)
            emptyList()
        }
    }

    override suspend fun getCurrentTask(completedKeys: Set<String>): UserTask? = withContext(Dispatchers.IO) {
        val allTasks = getAllTasks()
        // Picks the first task, in the provider's order, whose key is not in completedKeys; keys
        // a, b, c with {a} completed yields b, and all completed yields null.
        val currentTask = allTasks.firstOrNull { !completedKeys.contains(it.key) }
        if (currentTask != null) {
            Log.d(TAG, "🎯 TAREFA ATUAL: '${currentTask.key}' (prioridade ${currentTask.priority})")
        } else {
            Log.d(TAG, "✅ TODAS AS TAREFAS COMPLETADAS (${allTasks.size} tarefas no total)")
        }
        currentTask
    }
}
