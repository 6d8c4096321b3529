package com.belnonia.instrument.features.community

import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from

/**
 * Remove um kit da biblioteca do usuário (delete de kit_profile).
 */
suspend fun removeKitFromLibrary(kitId: String, profileId: String): Boolean {
    return try {
        Log.d("CommunityRepository", "Removendo kit $kitId da biblioteca do usuário $profileId...")
        val supabase = SupabaseClientProvider.getInstance()
        // Both filters must stay: without profile_id, every user's link to this kit would be
        // deleted. Only the kit_profile row goes; the kit itself is kept.
        supabase.from("kit_profile").delete {
            filter {
                eq("kit_id", kitId)
                eq("profile_id", profileId)
            }
        }
        Log.d("CommunityRepository", "Kit removido da biblioteca com sucesso")
        true
    } catch (e: Exception) {
        // Any failure is logged and reported, then turned into false, so callers never see the
        // exception.
        Log.e("CommunityRepository", "Erro ao remover kit da biblioteca", e)
        CrashlyticsHelper.recordException(
            e,
            mapOf(
                "operation" to "remove_kit_from_library",
                "kit_id" to kitId,
                "profile_id" to profileId
            )
        )
        false
    }
}
