package com.belnonia.instrument.core.supabase

import android.content.Context
import com.belnonia.instrument.core.config.InstrumentConfig
import com.russhwolf.settings.SharedPreferencesSettings
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.AuthConfig
import io.github.jan.supabase.auth.FlowType
import io.github.jan.supabase.auth.SettingsCodeVerifierCache
import io.github.jan.supabase.auth.SettingsSessionManager
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.serializer.KotlinXSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

object SupabaseClientProvider {
    /**
     * Volatile so a thread that skips the lock in initialize, or reads through getInstance, sees
     * the fully built client.
     */
    @Volatile
    private var client: SupabaseClient? = null

    /**
     * The client built by initialize; like getInstance, it throws IllegalStateException before that.
     * (Its JVM getter is renamed so as not to clash with getInstance.)
     */
    @get:JvmName("instance")
    val instance: SupabaseClient
        get() = getInstance()

    // Método para configurar o Auth (fluxo PKCE, deep link) e a persistência da sessão (chamado dentro do 'install')
    private fun configureSessionAuth(context: Context, settings: AuthConfig) {
        settings.flowType = FlowType.PKCE
        settings.scheme = "app"
        settings.host = "supabase.com"
        settings.autoLoadFromStorage = true
        settings.alwaysAutoRefresh = true

        // The session and the PKCE code verifier both live in SharedPreferences "supabase_auth_session".
        val store = SharedPreferencesSettings(
            context.getSharedPreferences("supabase_auth_session", Context.MODE_PRIVATE)
        )
        settings.sessionManager = SettingsSessionManager(store)
        settings.codeVerifierCache = SettingsCodeVerifierCache(store)
    }

    // Configuração do Json usado pelo serializador
    private val configureJson: JsonBuilder.() -> Unit = {
        ignoreUnknownKeys = true
    }

    // Método para configurar o serializador do plugin (chamado dentro do 'install')
    private fun configureSerializer(serialization: Postgrest.Config) {
        serialization.serializer = KotlinXSerializer(
            Json(builderAction = configureJson)
        )
    }

    /**
     * Throws IllegalStateException until initialize has run, so it never returns null.
     */
    fun getInstance(): SupabaseClient {
        return client
            ?: error("SupabaseClient não foi inicializado. Chame SupabaseClientProvider.initialize() primeiro.")
    }

    /**
     * Only the first call builds the client. Later calls are ignored, even with another context or
     * config.
     */
    fun initialize(context: Context, config: InstrumentConfig) {
        if (client != null) return

        synchronized(this) {
            // Checked again under the lock because two threads can both pass the unlocked check
            // above. Without it the client would be built twice.
            if (client == null) {
                client = createSupabaseClient(config.supabaseUrl, config.supabaseAnonKey) {
                    install(Auth) {
                        configureSessionAuth(context, this)
                    }
                    install(Postgrest) {
                        configureSerializer(this)
                    }
                }
            }
        }
    }
}
