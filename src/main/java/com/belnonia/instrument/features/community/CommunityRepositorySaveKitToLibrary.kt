package com.belnonia.instrument.features.community

import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.remote.dto.KitProfileInsertDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

/**
 * Salva um kit na biblioteca do usuário (insere em kit_profile se ainda não estiver lá).
 */
suspend fun saveKitToLibrary(kitId: String, profileId: String): Boolean {
    return try {
        Log.d("CommunityRepository", "Salvando kit $kitId na biblioteca do usuário $profileId...")
        val supabase = SupabaseClientProvider.getInstance()
        val collection = supabase.from("kit_profile")
        // Looked up first so that saving twice still leaves one kit_profile row for this kit and
        // profile pair.
        val existing = collection.select(columns = Columns.ALL) {
            filter {
                eq("kit_id", kitId)
                eq("profile_id", profileId)
            }
        }.decodeList<Map<String, String>>()
        
        // A kit that is already saved counts as success, so the caller gets true whether the row
        // was found or just inserted.
        if (existing.isNotEmpty()) {
            Log.d("CommunityRepository", "Kit já está na biblioteca do usuário")
            return true
        }
        
        supabase.from("kit_profile").insert(listOf(KitProfileInsertDto(profileId, kitId)))
        Log.d("CommunityRepository", "Kit salvo na biblioteca com sucesso")
        true
    } catch (e: Exception) {
        // Errors from either the lookup or the insert end up here and return false, after being
        // reported with both ids.
        Log.e("CommunityRepository", "Erro ao salvar kit na biblioteca", e)
        CrashlyticsHelper.recordException(
            e,
            mapOf(
                "operation" to "save_kit_to_library",
                "profile_id" to profileId,
                "kit_id" to kitId
            )
        )
        false
    }
}
