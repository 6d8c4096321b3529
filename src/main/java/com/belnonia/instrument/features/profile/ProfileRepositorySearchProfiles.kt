package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.remote.dto.ProfileDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileRepository.searchProfilesBody(query: String, limit: Int, offset: Int): List<ProfileSearchResult> = withContext(Dispatchers.IO) {
    try {
        // A blank query returns an empty list without any network call.
        if (query.isBlank()) return@withContext emptyList()
        
        Log.d("ProfileRepository", "Buscando perfis com query='$query', limit=$limit, offset=$offset")
        
        val client = SupabaseClientProvider.getInstance()
        
        val profiles = client
            .from("profiles")
            .select(Columns.list("id", "display_name", "avatar_url", "bio", "is_verified")) {
                filter {
                    or {
                        // The query goes inside the % wildcards as typed, so any % or _ in it also
                        // acts as a wildcard.
                        ilike("display_name", "%$query%")
                        ilike("bio", "%$query%")
                    }
                }
                // A fixed order by display_name keeps offset pages consistent between calls.
                order("display_name", Order.ASCENDING)
                limit(limit.toLong())
                // until excludes the end, so offset 20 with limit 10 requests rows 20 to 29.
                range(offset.toLong() until (offset + limit).toLong())
            }
            .decodeList<ProfileDto>()
        
        Log.d("ProfileRepository", "Encontrados ${profiles.size} perfis")
        
        // Carrega contagens de seguidores
        val profileIds = profiles.map { it.id }
        val followerCounts = getFollowerCounts(profileIds)
        
        // Mapeia para ProfileSearchResult
        profiles.map { profile ->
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
        // Errors return an empty list, which looks the same as having no matches.
        Log.e("ProfileRepository", "Erro ao buscar perfis", e)
        emptyList()
    }
}
