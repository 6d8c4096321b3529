/*
 * Adds a suspending call to ProfileRepository that inserts one follower/following row into
 * profile_follows through the shared Supabase client and reports the outcome as a Boolean instead
 * of throwing.
 */
package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from

private const val TAG = "ProfileRepository"

/**
 * Segue um perfil.
 */
suspend fun ProfileRepository.followProfile(followingId: String, followerId: String): Boolean =
    try {
        Log.d(TAG, "Seguindo perfil: $followingId")
        // The caller supplies both ids.
        SupabaseClientProvider.getInstance().from("profile_follows").insert(
            mapOf(
                "follower_id" to followerId,
                "following_id" to followingId
            )
        )
        Log.d(TAG, "Seguindo com sucesso")
        true
    } catch (e: Exception) {
        Log.e(TAG, "Erro ao seguir perfil", e)
        // Any exception from the insert ends here, so callers only see false and the cause stays
        // in the log.
        false
    }
