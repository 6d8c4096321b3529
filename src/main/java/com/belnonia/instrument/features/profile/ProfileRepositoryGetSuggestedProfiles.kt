package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.remote.dto.ProfileDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on the IO dispatcher. Any failure is logged and returns an empty list instead of throwing.
 */
internal suspend fun ProfileRepository.getSuggestedProfilesBody(currentUserId: String, limit: Int): List<ProfileSearchResult> = withContext(Dispatchers.IO) {
    try {
        Log.d("ProfileRepository", "Buscando perfis sugeridos para userId=$currentUserId, limit=$limit")
        
        val client = SupabaseClientProvider.getInstance()
        
        // Pega os IDs que o usuário já segue para excluir
        val followingResponse = client
            .from("profile_follows")
            .select(Columns.list("following_id")) {
                filter {
                    eq("follower_id", currentUserId)
                }
            }
            .decodeList<Map<String, String>>()
        
        // Rows with no following_id are dropped rather than failing the whole call.
        val followingIds = followingResponse.mapNotNull { it["following_id"] }
        
        Log.d("ProfileRepository", "Usuário já segue ${followingIds.size} perfis")
        
        // Busca perfis que o usuário não segue
        val candidates = client
            .from("profiles")
            .select(Columns.list("id", "display_name", "avatar_url", "bio", "is_verified")) {
                filter {
                    neq("id", currentUserId)
                }
                // Fetches three times the limit because followed profiles are removed afterwards.
                // For example, limit 10 fetches 30, and fewer than 10 can still remain.
                limit((limit * 3).toLong()) // Pega mais para filtrar depois
            }
            .decodeList<ProfileDto>()
        
        Log.d("ProfileRepository", "Encontrados ${candidates.size} perfis candidatos")
        
        // Shuffling after filtering varies the suggestions between calls. take(limit) caps the
        // result at the requested size.
        val suggestions = candidates
            .filter { it.id !in followingIds }
            .shuffled()
            .take(limit)
        
        val profileIds = suggestions.map { it.id }
        val followerCounts = getFollowerCounts(profileIds)
        
        // followingCount is filled from the follower counts. Profiles missing from that map show
        // 0.
        suggestions.map { profile ->
            ProfileSearchResult(
                id = profile.id,
                displayName = profile.displayName ?: "Usuário",
                avatarUrl = profile.avatarUrl,
                bio = profile.bio,
                isVerified = profile.isVerified,
                followingCount = followerCounts[profile.id] ?: 0
            )
        }
    } catch (e: Exception) {
        Log.e("ProfileRepository", "Erro ao buscar perfis sugeridos", e)
        emptyList()
    }
}
