package com.belnonia.instrument.features.community

import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from

/**
 * Verifica se um kit está na biblioteca do usuário
 */
internal suspend fun isKitInLibrary( kitId: String, profileId: String): Boolean {
    return try {
        val supabase = SupabaseClientProvider.getInstance()
        
        val result = supabase.from("kit_profile")
            .select {
                filter {
                    eq("kit_id", kitId)
                    eq("profile_id", profileId)
                }
            }
            .decodeList<Map<String, String>>()
        
        // Any matching row counts, so duplicate rows for the pair still give true.
        result.isNotEmpty()
    } catch (e: Exception) {
        android.util.Log.e("CommunityRepository", "Erro ao verificar se kit está na biblioteca", e)
        CrashlyticsHelper.recordException(
            e,
            mapOf(
                "operation" to "is_kit_in_library",
                "profile_id" to profileId,
                "kit_id" to kitId
            )
        )
        // Errors also return false, the same result as a kit that is not in the library.
        false
    }
}
