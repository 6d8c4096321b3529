package com.belnonia.instrument.core.config

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.belnonia.instrument.core.remote.dto.AppConfigDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Top-level delegate keeps one DataStore per file; duplicates for this name throw.
 */
private val Context.eventLogConfigDataStore by preferencesDataStore(name = "event_log_config_datastore")

/**
 * Gerenciador de configuração de logging de eventos remotos.
 *
 * Controla se eventos detalhados devem ser enviados para o Supabase.
 *
 * ## Funcionalidades
 *
 * - **Cache Local no DataStore**: Persiste o último valor da configuração localmente
 * - **Configuração Remota**: Busca a configuração da tabela `app_config` no Supabase
 * - **Valor Padrão**: `false` (desabilitado por padrão)
 * - **Inicialização Automática**: Carrega o cache local e atualiza com dados remotos
 * - **Thread-Safe**: Pode ser consultado de qualquer thread
 *
 * ## Registro usado da tabela `app_config` no Supabase
 *
 * | key                    | value |
 * |------------------------|-------|
 * | event_logging_enabled  | true  |
 *
 * ## Uso
 *
 * ```kotlin
 * // Inicializar
 * EventLogConfigManager.initialize(this)
 *
 * // Verificar se deve logar eventos
 * if (EventLogConfigManager.isEventLoggingEnabled()) {
 *     // Enviar evento para o Supabase
 * }
 *
 * // Forçar atualização manual da configuração
 * EventLogConfigManager.forceRefresh()
 * ```
 */
object EventLogConfigManager {
    private const val TAG = "EventLogConfigManager"

    // Valor padrão: false (desabilitado)
    private const val DEFAULT_VALUE = false

    // Key para o DataStore
    private val EVENT_LOGGING_ENABLED_KEY = booleanPreferencesKey("event_logging_enabled")

    // Scope para corrotinas
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Estado mutável em memória
    private val _isEnabled = AtomicBoolean(DEFAULT_VALUE)

    // Referência ao contexto (necessária para o DataStore)
    @Volatile
    private var appContext: Context? = null

    /**
     * Verifica se o logging de eventos está habilitado.
     *
     * Retorna o valor em memória que foi carregado do DataStore
     * ou buscado do Supabase.
     *
     * @return true se eventos devem ser logados, false caso contrário
     */
    fun isEventLoggingEnabled(): Boolean {
        // This is a lock-free read that returns false until a cached or remote value is set, and
        // it may change later when a fetch completes.
        return _isEnabled.get()
    }

    /**
     * Inicializa o gerenciador de configuração.
     *
     * Carrega o valor salvo localmente no DataStore e depois atualiza
     * com o valor mais recente obtido do Supabase.
     *
     * @param context Contexto da aplicação (usar applicationContext)
     */
    fun initialize(context: Context) {
        // The application context outlives any Activity, so this singleton keeps no screen alive.
        appContext = context.applicationContext

        // Carrega o valor local primeiro (bloqueia até a leitura do cache)
        val cachedValue = loadFromDataStore()
        // This is set before the fetch is launched, so the older cached value can never overwrite
        // a newer remote one.
        _isEnabled.set(cachedValue)

        val status = if (cachedValue) "ATIVADO" else "DESATIVADO"
        Log.d(TAG, "EventLogConfigManager inicializado. Logging para Supabase: $status (carregado do cache local)")

        // Depois busca a configuração remota em background
        scope.launch {
            // Repeated initialize calls each reread the cache and launch another fetch.
            fetchRemoteConfig()
        }
    }

    /**
     * Carrega o valor salvo no DataStore de forma síncrona.
     *
     * @return Valor salvo ou DEFAULT_VALUE se não houver cache
     */
    private fun loadFromDataStore(): Boolean {
        // Before initialize no context is set, so the default false is returned.
        val context = appContext ?: return DEFAULT_VALUE

        // runBlocking holds the calling thread until DataStore emits its first value, so calling
        // initialize on the main thread waits on a disk read.
        return kotlinx.coroutines.runBlocking {
            try {
                context.eventLogConfigDataStore.data.map { preferences ->
                    preferences[EVENT_LOGGING_ENABLED_KEY] ?: DEFAULT_VALUE
                }.first()
            } catch (e: Exception) {
                Log.w(TAG, "Erro ao carregar config do DataStore: ${e.message}", e)
                // A read failure falls back to false, not to any earlier saved value.
                DEFAULT_VALUE
            }
        }
    }

    /**
     * Salva o valor no DataStore.
     *
     * @param enabled Valor a ser salvo
     */
    private suspend fun saveToDataStore(enabled: Boolean) {
        // Without a context nothing is persisted, though the in-memory value was already updated
        // by the caller.
        val context = appContext ?: return

        try {
            context.eventLogConfigDataStore.edit { preferences ->
                preferences[EVENT_LOGGING_ENABLED_KEY] = enabled
            }
            Log.d(TAG, "Configuração salva no DataStore: $enabled")
        } catch (e: Exception) {
            Log.w(TAG, "Erro ao salvar config no DataStore: ${e.message}", e)
        }
    }

    /**
     * Busca a configuração da tabela `app_config` no Supabase.
     *
     * Busca o registro onde `key = 'event_logging_enabled'`.
     *
     * Esta função é chamada automaticamente na inicialização
     * e por [forceRefresh].
     */
    private suspend fun fetchRemoteConfig() {
        try {
            Log.d(TAG, "Buscando configuração remota do Supabase...")

            val supabaseClient = SupabaseClientProvider.getInstance()

            // Busca o registro onde key = 'event_logging_enabled'
            val config = supabaseClient.from("app_config")
                .select {
                    filter {
                        // decodeSingle throws unless exactly one row matches, and the catch below
                        // then keeps the current value.
                        eq("key", "event_logging_enabled")
                    }
                }
                .decodeSingle<AppConfigDto>()

            // Converte o valor de String para Boolean
            val enabled = config.value.toBoolean()
            // toBoolean gives true only for "true" in any letter case, so "1" or "yes" disable
            // logging.
            Log.d(TAG, "Configuração remota obtida: event_logging_enabled = $enabled")

            // Atualiza o valor em memória
            _isEnabled.set(enabled)

            // Salva no DataStore para uso offline
            saveToDataStore(enabled)

            val status = if (enabled) "ATIVADO" else "DESATIVADO"
            Log.d(TAG, "Configuração atualizada com sucesso. Logging para Supabase: $status")

        } catch (e: Exception) {
            Log.w(TAG, "Erro ao buscar configuração remota. Mantendo último valor salvo (${_isEnabled.get()}): ${e.message}")
            // Não altera o valor atual em caso de erro
            // Mantém o valor carregado do DataStore
        }
    }

    /**
     * Força uma atualização manual da configuração remota.
     */
    fun forceRefresh() {
        // Each call starts its own fetch, and when several overlap, whichever finishes last sets
        // both memory and DataStore.
        scope.launch {
            Log.d(TAG, "Forçando refresh da configuração remota...")
            fetchRemoteConfig()
        }
    }

    /**
     * Obtém informações de debug sobre o estado atual.
     *
     * @return String formatada com informações de debug
     */
    fun getDebugInfo(): String {
        // Initialized only shows that initialize stored a context, not that the remote fetch
        // succeeded.
        return """
            EventLogConfigManager Debug Info:
            - isEventLoggingEnabled: ${_isEnabled.get()}
            - Default value: ${DEFAULT_VALUE}
            - Initialized: ${appContext != null}
        """.trimIndent()
    }
}
