/*
 * Stores a profile's social links by writing the whole map into the social_links column of one
 * profiles row, returning false instead of throwing on error.
 */
package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from

suspend fun updateSocialLinksLambda(
    profileId: String,
    socialLinks: Map<String, String>,
): Boolean =
    try {
        Log.d("ProfileRepository", "Atualizando social links: $profileId")
        // The map becomes the new column value as a whole, so links missing from socialLinks are
        // not kept.
        SupabaseClientProvider.getInstance()
            .from("profiles")
            .update(
                mapOf("social_links" to socialLinks),
            ) {
                filter {
                    eq("id", profileId)
                }
            }
        Log.d("ProfileRepository", "Social links atualizados com sucesso")
        true
    } catch (e: Exception) {
        Log.e("ProfileRepository", "Erro ao atualizar social links", e)
        false
    }
