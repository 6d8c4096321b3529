package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.remote.dto.ProfileDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.community.models.CommunityUser
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedRecording
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class ProfileRepository {

    companion object {
        private const val TAG = "ProfileRepository"

        /**
         * Pattern has no zone field; the UTC zone makes parsed values read as UTC wall time.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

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

    /**
     * False on any exception from the insert, with no distinction between causes.
     */
    suspend fun followProfile(followerId: String, followingId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()
            client.postgrest["profile_follows"]
                .insert(mapOf("follower_id" to followerId, "following_id" to followingId))
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao seguir perfil", e)
            false
        }
    }

    /**
     * True means the delete request succeeded, including when no row matched.
     */
    suspend fun unfollowProfile(followerId: String, followingId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()
            client.postgrest["profile_follows"]
                .delete {
                    filter {
                        eq("follower_id", followerId)
                        eq("following_id", followingId)
                    }
                }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao deixar de seguir perfil", e)
            false
        }
    }

    /**
     * Passing null writes null, clearing the stored avatar.
     */
    suspend fun updateAvatarUrl(profileId: String, avatarUrl: String?): Boolean = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()
            // True even if no profile has this id, since an update matching zero rows is not an
            // error.
            client.postgrest["profiles"]
                .update({ set("avatar_url", avatarUrl) }) {
                    filter {
                        eq("id", profileId)
                    }
                }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao atualizar avatar", e)
            false
        }
    }

    /**
     * Passing null writes null, clearing the stored bio.
     */
    suspend fun updateBio(profileId: String, bio: String?): Boolean = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()
            client.postgrest["profiles"]
                .update({ set("bio", bio) }) {
                    filter {
                        eq("id", profileId)
                    }
                }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao atualizar bio", e)
            false
        }
    }

    suspend fun updateDisplayName(profileId: String, displayName: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()
            client.postgrest["profiles"]
                .update({ set("display_name", displayName) }) {
                    filter {
                        eq("id", profileId)
                    }
                }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao atualizar nome", e)
            false
        }
    }

    suspend fun updateSocialLinks(profileId: String, socialLinks: Map<String, String>): Boolean =
        withContext(Dispatchers.IO) {
            try {
                val client = SupabaseClientProvider.getInstance()
                client.postgrest["profiles"]
                    .update({ set("social_links", socialLinks) }) {
                        filter {
                            eq("id", profileId)
                        }
                    }
                true
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao atualizar links sociais", e)
                false
            }
        }

    /**
     * Any matching row counts as following; a failed query reads as not following.
     */
    private suspend fun checkIsFollowing(followerId: String, followingId: String): Boolean {
        return try {
            val client = SupabaseClientProvider.getInstance()
            val response = client.postgrest["profile_follows"]
                .select {
                    filter {
                        eq("follower_id", followerId)
                        eq("following_id", followingId)
                    }
                }
            val follows = response.decodeList<Map<String, String>>()
            follows.isNotEmpty()
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao verificar follow", e)
            false
        }
    }

    /**
     * Profiles with no stats row are absent from the map, and any failure yields an empty map;
     * callers default missing entries to 0.
     */
    private suspend fun getFollowerCounts(profileIds: List<String>): Map<String, Int> {
        // Skips the round trip when there is nothing to look up.
        if (profileIds.isEmpty()) return emptyMap()
        return try {
            val client = SupabaseClientProvider.getInstance()
            val columns = Columns.list("profile_id", "followers_count")
            val response = client.postgrest["profile_follower_stats"]
                .select(columns = columns) {
                    filter {
                        isIn("profile_id", profileIds)
                    }
                }
            // followers_count is narrowed to Int to match the pairs returned to callers.
            response.decodeList<ProfileFollowerStatsDto>().associate { it.profileId to it.followersCount.toInt() }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar follower counts", e)
            emptyMap()
        }
    }

    /**
     * Null means no stats row exists or the query failed.
     */
    private suspend fun getFollowerStats(profileId: String): ProfileFollowerStatsDto? {
        return try {
            val client = SupabaseClientProvider.getInstance()
            val response = client.postgrest["profile_follower_stats"]
                .select {
                    filter {
                        eq("profile_id", profileId)
                    }
                }
            val rows = response.decodeList<ProfileFollowerStatsDto>()
            rows.firstOrNull()
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar profile_follower_stats", e)
            null
        }
    }

    private suspend fun getPublishedKits(profileId: String, profileDto: ProfileDto): List<PublishedKit> {
        return try {
            val client = SupabaseClientProvider.getInstance()
            val columns = Columns.list("id", "name", "description", "cover_url", "published_at")
            val response = client.postgrest["kits"]
                .select(columns = columns) {
                    filter {
                        eq("profile_id", profileId)
                        eq("is_published", true)
                    }
                    // Newest first.
                    order(column = "published_at", order = Order.DESCENDING)
                }
            val kits = response.decodeList<KitPublishedDto>()

            // One author is built from the already-loaded profile and shared by every kit,
            // avoiding a profile lookup per row.
            val author = CommunityUser(
                id = profileDto.id,
                nickname = profileDto.displayName ?: "Usuário",
                avatarUrl = profileDto.avatarUrl,
                isVerified = profileDto.isVerified
            )
            kits.map { dto ->
                PublishedKit(
                    id = dto.id,
                    name = dto.name,
                    description = dto.description ?: "",
                    coverUrl = dto.coverUrl,
                    author = author,
                    publishedAt = parseTimestamp(dto.publishedAt)
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar kits publicados", e)
            emptyList()
        }
    }

    private suspend fun getPublishedRecordings(profileId: String, profileDto: ProfileDto): List<PublishedRecording> {
        return try {
            val client = SupabaseClientProvider.getInstance()
            val columns = Columns.list("id", "title", "description", "published_at")
            val response = client.postgrest["recordings"]
                .select(columns = columns) {
                    filter {
                        eq("profile_id", profileId)
                        eq("is_published", true)
                    }
                    order(column = "published_at", order = Order.DESCENDING)
                }
            val recordings = response.decodeList<RecordingPublishedDto>()

            val author = CommunityUser(
                id = profileDto.id,
                nickname = profileDto.displayName ?: "Usuário",
                avatarUrl = profileDto.avatarUrl,
                isVerified = profileDto.isVerified
            )
            // Missing title and description get placeholder values so the model's fields are never
            // null.
            recordings.map { dto ->
                PublishedRecording(
                    id = dto.id,
                    title = dto.title ?: "Sem título",
                    description = dto.description ?: "",
                    author = author,
                    publishedAt = parseTimestamp(dto.publishedAt)
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar recordings publicadas", e)
            emptyList()
        }
    }

    /**
     * Returns epoch millis and never throws: a null or unparsable timestamp falls back to the
     * current time, so such items sort as if just published.
     */
    private fun parseTimestamp(timestamp: String?): Long {
        if (timestamp == null) return System.currentTimeMillis()
        return try {
            // Drop fractional seconds and the UTC suffix before parsing
            val cleaned = timestamp.replace(Regex("\\.[0-9]+"), "").replace("+00", "").replace("Z", "")
            dateFormat.parse(cleaned)?.time ?: System.currentTimeMillis()
        } catch (e: Exception) {
            Log.w(TAG, "Erro ao parsear timestamp: $timestamp", e)
            System.currentTimeMillis()
        }
    }
}
