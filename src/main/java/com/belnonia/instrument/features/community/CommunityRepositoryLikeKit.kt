package com.belnonia.instrument.features.community

import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.remote.dto.KitLikeInsertDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from

/**
 * Curte um kit
 */
internal suspend fun likeKit( kitId: String, profileId: String): Boolean {
    // true means the like exists after the call, whether it was inserted now or already present.
    return try {
        Log.d("CommunityRepository", "Curtindo kit $kitId...")
        
        val supabase = SupabaseClientProvider.getInstance()
        
        // Verificar se já curtiu
        val existing = supabase.from("kit_likes")
            .select {
                filter {
                    eq("kit_id", kitId)
                    eq("profile_id", profileId)
                }
            }
            .decodeList<Map<String, String>>()
        
        // An existing like returns early as success, so calling again does not insert a second
        // row.
        if (existing.isNotEmpty()) {
            Log.d("CommunityRepository", "Kit já curtido")
            return true
        }
        
        // Inserir curtida
        supabase.from("kit_likes").insert(listOf(
            KitLikeInsertDto(
                profileId = profileId,
                kitId = kitId
            )
        ))
        
        Log.d("CommunityRepository", "Kit curtido com sucesso")
        true
    } catch (e: Exception) {
        Log.e("CommunityRepository", "Erro ao curtir kit", e)
        CrashlyticsHelper.recordException(
            e,
            mapOf(
                "operation" to "like_kit",
                "kit_id" to kitId,
                "profile_id" to profileId
            )
        )
        // false comes only from an exception, whether in the lookup or in the insert.
        false
    }
}
