/*
 * Sets the display_name column on the profiles row with the given id, logs the attempt and its
 * result, and reports success or failure as a Boolean.
 */
package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from

suspend fun updateDisplayNameLambda(
    profileId: String,
    displayName: String,
): Boolean =
    try {
        Log.d("ProfileRepository", "Atualizando display name: $profileId")
        SupabaseClientProvider.getInstance()
            .from("profiles")
            .update(
                mapOf("display_name" to displayName),
            ) {
                filter {
                    eq("id", profileId)
                }
            }
        Log.d("ProfileRepository", "Display name atualizado com sucesso")
        // Reaching this line means the update call returned without throwing; any exception goes
        // to the catch branch and yields false.
        true
    } catch (e: Exception) {
        Log.e("ProfileRepository", "Erro ao atualizar display name", e)
        false
    }
