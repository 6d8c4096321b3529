package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.remote.dto.ProfileDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.User
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

private const val TAG = "ProfileRepository"

/**
 * Busca um perfil pelo ID.
 * @param profileId ID do perfil a buscar
 * @param currentUserId ID do usuário logado (para determinar isFollowedByMe)
 */
suspend fun ProfileRepository.getProfile(profileId: String, currentUserId: String?): PublicProfile? {
    return try {
        Log.d(TAG, "Buscando perfil: $profileId")

        // 1. Buscar perfil básico
        val profileDto: ProfileDto? = SupabaseClientProvider.getInstance().from("profiles")
            .select(columns = Columns.list("id", "display_name", "avatar_url", "bio", "social_links", "is_verified")) {
                filter {
                    eq("id", profileId)
                }
            }
            .decodeSingleOrNull()

        // A missing profile returns null, the same result the catch gives for a failure, so
        // callers cannot tell the two apart.
        if (profileDto == null) {
            Log.w(TAG, "Perfil não encontrado: $profileId")
            return null
        }

        Log.d(TAG, "Perfil encontrado: ${profileDto.displayName}")

        // 2. Stats de seguidores
        val stats = getFollowerStats(profileId)

        // 3. Kits publicados pelo usuário
        val publishedKits = getPublishedKits(profileId, profileDto)

        // 4. Gravações publicadas
        val publishedRecordings = getPublishedRecordings(profileId, profileDto)

        // 5. Verificar se currentUser segue este perfil
        val isFollowedByMe = if (currentUserId != null && currentUserId != profileId) {
                // Asked only for a signed-in viewer looking at someone else's profile; no viewer
                // or one's own profile gives false without a query.
                checkIsFollowing(currentUserId, profileId)
            } else {
                false
            }

        // The email is blank because it is not among the selected columns. Missing stats give zero
        // counts.
        return PublicProfile(
            user = User(
                id = profileDto.id,
                email = "",
                displayName = profileDto.displayName,
                avatarUrl = profileDto.avatarUrl,
                bio = profileDto.bio
            ),
            socialLinks = profileDto.socialLinks ?: emptyMap(),
            followersCount = stats?.followersCount?.toInt() ?: 0,
            followingCount = stats?.followingCount?.toInt() ?: 0,
            publishedKits = publishedKits,
            publishedRecordings = publishedRecordings,
            isFollowedByMe = isFollowedByMe
        )
    } catch (e: Exception) {
        // An exception in any step above drops the whole profile rather than returning partial
        // data.
        Log.e(TAG, "Erro ao buscar perfil: $profileId", e)
        null
    }
}
