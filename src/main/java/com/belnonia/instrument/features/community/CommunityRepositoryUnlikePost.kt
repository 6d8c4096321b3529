package com.belnonia.instrument.features.community

import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from

/**
 * Tira a curtida de um post.
 */
suspend fun unlikePost(postId: String, profileId: String): Boolean {
    return try {
        Log.d("CommunityRepository", "Removendo curtida do post $postId...")
        val supabase = SupabaseClientProvider.getInstance()
        // Filtered on both post and profile so only this user's like is removed; other users'
        // likes on the post stay.
        supabase.from("post_likes").delete {
            filter {
                eq("post_id", postId)
                eq("profile_id", profileId)
            }
        }
        Log.d("CommunityRepository", "Curtida removida com sucesso")
        true
    } catch (e: Exception) {
        // Failures are reported with both ids and return false instead of throwing.
        Log.e("CommunityRepository", "Erro ao remover curtida", e)
        CrashlyticsHelper.recordException(
            e,
            mapOf(
                "operation" to "unlike_post",
                "post_id" to postId,
                "profile_id" to profileId
            )
        )
        false
    }
}
