package com.belnonia.instrument.features.community

import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from

/**
 * Método auxiliar para buscar todos os kit_ids que estão na biblioteca do usuário
 */
internal suspend fun getSavedKitIds( profileId: String): Set<String> {
    return try {
        Log.d("CommunityRepository", "Buscando kits salvos do usuário $profileId...")
        
        val supabase = SupabaseClientProvider.getInstance()
        
        val result = supabase.from("kit_profile")
            .select(columns = io.github.jan.supabase.postgrest.query.Columns.list("kit_id")) {
                filter {
                    eq("profile_id", profileId)
                }
            }
            .decodeList<Map<String, String>>()
        
        // mapNotNull drops rows without a kit_id, and toSet merges repeated rows for the same kit
        // into one entry.
        val kitIdsSet = result.mapNotNull { it["kit_id"] }.toSet()
        
        Log.d("CommunityRepository", "Encontrados ${kitIdsSet.size} kits salvos na biblioteca")
        kitIdsSet
    } catch (e: Exception) {
        Log.e("CommunityRepository", "Erro ao buscar kits salvos", e)
        CrashlyticsHelper.recordException(
            e,
            mapOf(
                "operation" to "get_saved_kit_ids",
                "profile_id" to profileId
            )
        )
        // Any failure yields an empty set, so callers cannot tell a failed query from a library
        // with no kits.
        emptySet()
    }
}
