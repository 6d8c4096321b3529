/*
 * Writes a new avatar URL onto one row of the profiles table, returning true when the request
 * completes and false when any exception is thrown.
 */
package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from

suspend fun updateAvatarUrlLambda(
    profileId: String,
    avatarUrl: String,
): Boolean =
    try {
        Log.d("ProfileRepository", "Atualizando avatar URL: $profileId")
        SupabaseClientProvider.getInstance()
            .from("profiles")
            .update(
                mapOf("avatar_url" to avatarUrl),
            ) {
                // The id filter limits the write to the profile whose id equals profileId, and
                // only the avatar_url column is set.
                filter {
                    eq("id", profileId)
                }
            }
        Log.d("ProfileRepository", "Avatar URL atualizada com sucesso")
        true
    } catch (e: Exception) {
        Log.e("ProfileRepository", "Erro ao atualizar avatar URL", e)
        false
    }
