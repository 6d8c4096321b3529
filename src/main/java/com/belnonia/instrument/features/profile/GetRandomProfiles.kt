package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.remote.dto.ProfileDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

private const val TAG = "ProfileRepository"

/**
 * Busca perfis aleatórios para "descobrir mais pessoas".
 */
suspend fun ProfileRepository.getRandomProfiles(currentUserId: String, limit: Int): List<ProfileSearchResult> {
    return try {
        Log.d(TAG, "Buscando perfis aleatórios para userId=$currentUserId, limit=$limit")

        val profiles = SupabaseClientProvider.getInstance().from("profiles")
            .select(columns = Columns.list("id", "display_name", "avatar_url", "bio", "is_verified")) {
                filter {
                    neq("id", currentUserId)
                }
                // Fetches three times the requested number so the shuffle has a pool, e.g. limit 5
                // reads up to 15 rows. The choice is random only within those rows.
                limit((limit * 3).toLong())
            }
            .decodeList<ProfileDto>()

        Log.d(TAG, "Encontrados ${profiles.size} perfis candidatos")

        // With fewer candidates than limit, every candidate is returned.
        val selected = profiles.shuffled().take(limit)

        val userIds = selected.map { it.id }
        val followerCounts = getFollowerCounts(userIds)

        return selected.map { dto ->
            ProfileSearchResult(
                id = dto.id,
                displayName = dto.displayName ?: "Usuário",
                avatarUrl = dto.avatarUrl,
                bio = dto.bio,
                isVerified = dto.isVerified,
                followerCount = followerCounts[dto.id] ?: 0
            )
        }
    } catch (e: Exception) {
        Log.e(TAG, "Erro ao buscar perfis aleatórios", e)
        emptyList()
    }
}
