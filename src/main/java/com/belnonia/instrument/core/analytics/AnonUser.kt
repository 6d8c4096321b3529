package com.belnonia.instrument.core.analytics

import android.content.Context
import android.util.Log
import java.util.UUID

/**
 * Provê um ID de usuário anônimo que persiste entre os lançamentos do aplicativo.
 */
object AnonUser {
    private const val PREFS_NAME = "instrument_anon_user"
    private const val KEY_USER_ID = "anon_user_id"
    private const val TAG = "AnonUser"

    // Volátil para que o valor seja visível para todas as threads imediatamente.
    @Volatile
    private var userId: String? = null

    /**
     * Inicializa o ID de usuário.
     * Usa synchronized para garantir que a inicialização ocorra apenas uma vez.
     */
    fun initialize(context: Context) {
        // Fast path without the lock. userId is set only once, inside the lock, after an ID has
        // been loaded or generated.
        if (userId != null) return

        synchronized(this) {
            // Verifica novamente dentro do lock para evitar race condition
            if (userId != null) return

            // Same file and key on every launch, so the ID survives restarts until app data is
            // cleared.
            val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            var storedId = prefs.getString(KEY_USER_ID, null)

            if (storedId == null) {
                // Gera um novo UUID se não houver um armazenado.
                storedId = UUID.randomUUID().toString()
                // apply() writes in the background. userId is set either way, so callers get the
                // ID before the write finishes.
                prefs.edit().putString(KEY_USER_ID, storedId).apply()
                Log.d(TAG, "Novo ID de usuário anônimo gerado: $storedId")
            } else {
                Log.d(TAG, "ID de usuário anônimo carregado: $storedId")
            }

            userId = storedId
        }
    }

    /**
     * Retorna o ID do usuário.
     * Retorna null se não foi inicializado.
     */
    fun getId(): String? {
        // Never creates an ID. Before initialize it returns null and warns on every call.
        if (userId != null) {
            return userId
        }

        Log.w(TAG, "AnonUser não foi inicializado. Chame AnonUser.initialize(context) primeiro.")
        return null
    }
}
