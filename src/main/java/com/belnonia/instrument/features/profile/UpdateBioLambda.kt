/*
 * Replaces the bio column of a single profiles row, and turns any exception into a false result
 * after logging it.
 */
package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from

suspend fun updateBioLambda(
    profileId: String,
    bio: String,
): Boolean =
    try {
        Log.d("ProfileRepository", "Atualizando bio: $profileId")
        SupabaseClientProvider.getInstance()
            .from("profiles")
            .update(
                mapOf("bio" to bio),
            ) {
                // The bio string is sent as given, and only the row whose id equals profileId is
                // targeted.
                filter {
                    eq("id", profileId)
                }
            }
        Log.d("ProfileRepository", "Bio atualizada com sucesso")
        true
    } catch (e: Exception) {
        Log.e("ProfileRepository", "Erro ao atualizar bio", e)
        false
    }
