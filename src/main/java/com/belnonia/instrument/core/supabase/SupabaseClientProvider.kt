package com.belnonia.instrument.core.supabase

import android.content.Context
import ce.i_2
import com.google.android.gms.internal.measurement.s4_2
import com.belnonia.instrument.core.config.InstrumentConfig
import app.holder.k2_2
import app.dispatch2.a_2
import app.config.b_2
import app.config.e_2
import i8.c_2
import i8.r
import o4.h_2

object SupabaseClientProvider {
    /**
     * Volatile so a thread that skips the lock in initialize, or reads through getInstance, sees
     * the fully built client.
     */
    @Volatile
    private var instance: a_2? = null

    // Método para configurar o Google Sign-In (chamado dentro do 'install')
    private fun configureGoogleAuth(config: InstrumentConfig, loginConfig: b_2) {
        loginConfig.a["google"] = e_2(config.googleServerClientId)
    }

    // Método para configurar o Auth (fluxo PKCE, deep link) e a persistência da sessão (chamado dentro do 'install')
    private fun configureSessionAuth(context: Context, settings: c_2) {
        settings.g = r.PKCE
        settings.h = "app"
        settings.i = "supabase.com"
        settings.d = true
        settings.c = true

        settings.e = h_2(
            h_2(
                context
                    .getSharedPreferences("supabase_auth_session", Context.MODE_PRIVATE), 3
            )
        )
    }

    // Configuração do Json usado pelo serializador
    private val configureJson: (i_2) -> Unit = { it: i_2 ->
        it.c = true
    }

    // Método para configurar o serializador do plugin (chamado dentro do 'install')
    private fun configureSerializer(serialization: o8.b_2) {
        serialization.c = o4.i_2(
            s4_2.a(configureJson)
        )
    }

    /**
     * Throws IllegalStateException until initialize has run, so it never returns null.
     */
    fun getInstance(): a_2 {
        return instance
            ?: error("SupabaseClient não foi inicializado. Chame SupabaseClientProvider.initialize() primeiro.")
    }

    /**
     * Only the first call builds the client. Later calls are ignored, even with another context or
     * config.
     */
    fun initialize(context: Context, config: InstrumentConfig) {
        if (instance != null) return

        synchronized(this) {
            // Checked again under the lock because two threads can both pass the unlocked check
            // above. Without it the client would be built twice.
            if (instance == null) {
                instance = k2_2(config.supabaseUrl, config.supabaseAnonKey).let { builder ->
                    with(builder) {
                        b(i8.a_2.x) {
                            configureSessionAuth(context, this)
                        }
                        b(e8.a_2.x) {
                            configureGoogleAuth(config, this)
                        }
                        b(o8.a_2.x) {
                            configureSerializer(this)
                        }
                        b(u8.b_2.x) {}
                        b(h8.c_2.d) {}
                    }
                    builder.a()
                }
            }
        }
    }
}
