// The older version of four ProfileRepository members, kept out of the build (see README, "What stays out of the
// build"). The class in ProfileRepository.kt builds the newer version of these members (from the former GetProfile.kt,
// GetRandomProfiles.kt and the getSuggestedProfiles/searchProfiles bodies): explicit columns, limits, suggestions that
// leave out profiles already followed, search by name or bio, and the PublicProfile and ProfileSearchResult results
// that the view models read. These older ones fetch whole tables and return a UserProfile type and pairs that no caller
// reads. They were moved here, unchanged, from ProfileRepository.kt.
package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.remote.dto.ProfileDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProfileRepository {

    /**
     * Returns null both when no profile has this id and when the profile query fails. Kits,
     * recordings, stats and the follow check each absorb their own errors, so a found profile is
     * still returned with empty lists, null stats or false.
     */
    suspend fun getProfile(profileId: String, currentUserId: String? = null): UserProfile? = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()
            val profile = client.postgrest["profiles"]
                .select {
                    filter {
                        eq("id", profileId)
                    }
                }
                .decodeSingleOrNull<ProfileDto>() ?: return@withContext null

            // These lookups run one after another, not in parallel.
            val stats = getFollowerStats(profileId)
            val kits = getPublishedKits(profileId, profile)
            val recordings = getPublishedRecordings(profileId, profile)
            // Only another signed-in user can follow this profile
            val isFollowing = currentUserId != null && currentUserId != profileId &&
                checkIsFollowing(currentUserId, profileId)

            UserProfile(
                profile = profile,
                stats = stats,
                kits = kits,
                recordings = recordings,
                isFollowing = isFollowing
            )
        } catch (e: Exception) {
            // Log messages are in Portuguese, matching the rest of the class.
            Log.e(TAG, "Erro ao buscar perfil", e)
            null
        }
    }

    suspend fun getRandomProfiles(currentUserId: String?, limit: Int = 20): List<Pair<ProfileDto, Int>> =
        withContext(Dispatchers.IO) {
            try {
                val client = SupabaseClientProvider.getInstance()
                // Every other profile is fetched, then shuffled and trimmed on the device, so the
                // cost grows with the whole table.
                val profiles = client.postgrest["profiles"]
                    .select {
                        if (currentUserId != null) {
                            filter {
                                neq("id", currentUserId)
                            }
                        }
                    }
                    .decodeList<ProfileDto>()
                    .shuffled()
                    .take(limit)
                // Counts are fetched only for the profiles that survived the trim.
                val counts = getFollowerCounts(profiles.map { it.id })
                profiles.map { it to (counts[it.id] ?: 0) }
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao buscar perfis aleatórios", e)
                emptyList()
            }
        }

    suspend fun getSuggestedProfiles(currentUserId: String?, limit: Int = 24): List<Pair<ProfileDto, Int>> =
        withContext(Dispatchers.IO) {
            try {
                val client = SupabaseClientProvider.getInstance()
                val profiles = client.postgrest["profiles"]
                    .select {
                        if (currentUserId != null) {
                            filter {
                                neq("id", currentUserId)
                            }
                        }
                    }
                    .decodeList<ProfileDto>()
                // Counts are fetched for every profile, because ranking needs them before the
                // limit is applied.
                val counts = getFollowerCounts(profiles.map { it.id })
                // Most followed profiles first
                profiles.map { it to (counts[it.id] ?: 0) }
                    .sortedByDescending { it.second }
                    .take(limit)
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao buscar perfis sugeridos", e)
                emptyList()
            }
        }

    suspend fun searchProfiles(query: String, limit: Int = 50, offset: Int = 0): List<Pair<ProfileDto, Int>> =
        withContext(Dispatchers.IO) {
            try {
                val client = SupabaseClientProvider.getInstance()
                val profiles = client.postgrest["profiles"]
                    .select {
                        filter {
                            // Case-insensitive substring match; an empty query matches every
                            // non-null display_name.
                            ilike("display_name", "%$query%")
                        }
                        // Range is inclusive at both ends: offset 50 with limit 50 requests rows
                        // 50 through 99.
                        range(offset.toLong(), (offset + limit - 1).toLong())
                    }
                    .decodeList<ProfileDto>()
                val counts = getFollowerCounts(profiles.map { it.id })
                profiles.map { it to (counts[it.id] ?: 0) }
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao buscar perfis", e)
                emptyList()
            }
        }
}
