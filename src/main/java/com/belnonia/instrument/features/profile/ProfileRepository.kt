/*
 * Reads and writes public profile data in Supabase through the Postgrest client. It covers profile
 * lookup, discovery and search, follow relations, and edits to single profile columns. getProfile
 * builds a full profile by calling private helpers in turn for follower stats, published kits,
 * published recordings and the viewer's follow state. Each helper catches its own errors and falls
 * back to zero, empty or false. The list methods fetch ProfileDto rows and pass them to
 * toSearchResults, which adds follower counts in one batched query. The mutating methods return
 * true when the request does not throw, and otherwise log the error and return false.
 */
package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.remote.dto.ProfileDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.community.models.CommunityUser
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedRecording
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Holds no instance state. Every method gets the shared client from SupabaseClientProvider, so
 * separate instances behave the same.
 */
class ProfileRepository {

    companion object {
        private const val TAG = "ProfileRepository"

        /**
         * The pattern has no fraction or offset fields, so parseTimestamp strips those before
         * parsing. Fixing the zone to UTC makes a parsed 12:00:00 mean noon UTC whatever the
         * device zone is.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    /**
     * Busca um perfil pelo ID.
     * @param profileId ID do perfil a buscar
     * @param currentUserId ID do usuário logado (para determinar isFollowedByMe)
     */
    suspend fun getProfile(profileId: String, currentUserId: String?): PublicProfile? {
        // Only a failure of the base profile query, or of building the result, reaches this catch
        // and yields null. The helpers called below swallow their own errors, so a failed kits
        // query still returns the profile with no kits.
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

            // A missing row returns null straight out of the try, the same result a thrown error
            // gives, so callers cannot tell the two cases apart.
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
                    // This runs only for a signed-in viewer looking at someone else's profile. A
                    // null viewer id or the viewer's own profile reports not following without a
                    // query.
                    checkIsFollowing(currentUserId, profileId)
                } else {
                    false
                }

            // email is left empty because the profiles select has no email column. A null stats
            // row from getFollowerStats gives 0 for both counts.
            return PublicProfile(
                user = User(
                    id = profileDto.id,
                    email = "",
                    name = profileDto.displayName,
                    avatarUrl = profileDto.avatarUrl,
                    bio = profileDto.bio
                ),
                socialLinks = profileDto.socialLinks ?: emptyMap(),
                followersCount = stats?.followersCount?.toInt() ?: 0,
                followingCount = stats?.followingCount?.toInt() ?: 0,
                publishedKits = publishedKits,
                publishedRecordings = publishedRecordings,
                isFollowing = isFollowedByMe
            )
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar perfil: $profileId", e)
            null
        }
    }

    /**
     * Busca perfis aleatórios para "descobrir mais pessoas".
     */
    suspend fun getRandomProfiles(currentUserId: String, limit: Int): List<ProfileSearchResult> {
        return try {
            Log.d(TAG, "Buscando perfis aleatórios para userId=$currentUserId, limit=$limit")

            val profiles = SupabaseClientProvider.getInstance().from("profiles")
                .select(columns = Columns.list("id", "display_name", "avatar_url", "bio", "is_verified")) {
                    filter {
                        neq("id", currentUserId)
                    }
                    // Fetches three times the requested count, then shuffles locally and keeps
                    // limit rows. The pick is random only within the rows the server returns
                    // first: with limit 5, up to 15 rows are read and at most 5 are returned.
                    limit((limit * 3).toLong())
                }
                .decodeList<ProfileDto>()

            Log.d(TAG, "Encontrados ${profiles.size} perfis candidatos")

            val selected = profiles.shuffled().take(limit)

            // Counts are added in one batched query, and a failure of that query still returns the
            // profiles with counts of 0.
            return toSearchResults(selected)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar perfis aleatórios", e)
            emptyList()
        }
    }

    /**
     * Works like getRandomProfiles but runs on Dispatchers.IO and drops profiles the user already
     * follows.
     */
    suspend fun getSuggestedProfiles(currentUserId: String, limit: Int): List<ProfileSearchResult> = withContext(Dispatchers.IO) {
        try {
            Log.d("ProfileRepository", "Buscando perfis sugeridos para userId=$currentUserId, limit=$limit")
        
            val client = SupabaseClientProvider.getInstance()
        
            // Pega os IDs que o usuário já segue para excluir
            val followingIds = getFollowingIds(currentUserId)
        
            Log.d("ProfileRepository", "Usuário já segue ${followingIds.size} perfis")
        
            // Busca perfis que o usuário não segue
            val candidates = client
                .from("profiles")
                .select(Columns.list("id", "display_name", "avatar_url", "bio", "is_verified")) {
                    filter {
                        neq("id", currentUserId)
                    }
                    limit((limit * 3).toLong()) // Pega mais para filtrar depois
                }
                .decodeList<ProfileDto>()
        
            Log.d("ProfileRepository", "Encontrados ${candidates.size} perfis candidatos")
        
            // The follow filter runs after the limit*3 fetch, so the result can be shorter than
            // limit. With limit 10, 30 candidates of which 25 are already followed leave only 5.
            val suggestions = candidates
                .filter { it.id !in followingIds }
                .shuffled()
                .take(limit)
        
            toSearchResults(suggestions)
        } catch (e: Exception) {
            Log.e("ProfileRepository", "Erro ao buscar perfis sugeridos", e)
            emptyList()
        }
    }

    /**
     * Ids of the profiles that [followerId] follows. Failures are thrown, for the caller to handle.
     */
    suspend fun getFollowingIds(followerId: String): List<String> =
        SupabaseClientProvider.getInstance()
            .from("profile_follows")
            .select(Columns.list("following_id")) {
                // Each row decodes as a string map, and mapNotNull drops rows that lack
                // following_id. There is no try here: errors propagate to the caller.
                filter {
                    eq("follower_id", followerId)
                }
            }
            .decodeList<Map<String, String>>()
            .mapNotNull { it["following_id"] }

    suspend fun searchProfiles(query: String, limit: Int, offset: Int): List<ProfileSearchResult> = withContext(Dispatchers.IO) {
        try {
            // A blank query returns empty without a network call, so an empty search box never
            // lists every profile.
            if (query.isBlank()) return@withContext emptyList()
        
            Log.d("ProfileRepository", "Buscando perfis com query='$query', limit=$limit, offset=$offset")
        
            val client = SupabaseClientProvider.getInstance()
        
            val profiles = client
                .from("profiles")
                .select(Columns.list("id", "display_name", "avatar_url", "bio", "is_verified")) {
                    filter {
                        // Matches the text case-insensitively anywhere in display_name or in bio;
                        // a row that matches either field is included.
                        or {
                            ilike("display_name", "%$query%")
                            ilike("bio", "%$query%")
                        }
                    }
                    order("display_name", Order.ASCENDING)
                    limit(limit.toLong())
                    // The range sets the row window. Offset 20 with limit 10 asks for rows 20
                    // through 29, the third page of ten, in the display_name order set above.
                    range(offset.toLong() until (offset + limit).toLong())
                }
                .decodeList<ProfileDto>()
        
            Log.d("ProfileRepository", "Encontrados ${profiles.size} perfis")
        
            // Carrega contagens de seguidores
            toSearchResults(profiles)
        } catch (e: Exception) {
            Log.e("ProfileRepository", "Erro ao buscar perfis", e)
            emptyList()
        }
    }

    /**
     * Any error, including one the server raises for this pair, returns false with no retry.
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

    suspend fun unfollowProfile(followerId: String, followingId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()
            // Both filters together restrict the delete to this single follower and following
            // pair. With follower_id alone, every follow made by that user would be removed.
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

    suspend fun updateAvatarUrl(profileId: String, avatarUrl: String?): Boolean = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()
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
     * Any returned row counts as following. Errors report false, so getProfile shows not-following
     * when this check fails.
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
     * The profiles as search results with their follower counts (0 for a profile with no stats row).
     */
    private suspend fun toSearchResults(profiles: List<ProfileDto>): List<ProfileSearchResult> {
        val followerCounts = getFollowerCounts(profiles.map { it.id })
        return profiles.map { dto ->
            ProfileSearchResult(
                id = dto.id,
                displayName = dto.displayName ?: "Usuário",
                avatarUrl = dto.avatarUrl,
                bio = dto.bio,
                isVerified = dto.isVerified,
                followersCount = followerCounts[dto.id] ?: 0
            )
        }
    }

    private suspend fun getFollowerCounts(profileIds: List<String>): Map<String, Int> {
        // Skips the query for an empty id list, for example when a search found nothing.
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
            // If two rows came back for the same id, associate keeps the later one.
            response.decodeList<ProfileFollowerStatsDto>().associate { it.profileId to it.followersCount.toInt() }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar follower counts", e)
            emptyMap()
        }
    }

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
            // Takes the first row when several match. It gives null for no row or on error, and
            // getProfile turns that null into counts of 0.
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
                    order(column = "published_at", order = Order.DESCENDING)
                }
            val kits = response.decodeList<KitPublishedDto>()

            // One author object, built from the profile getProfile already fetched, is shared by
            // every kit, so no extra query is made per kit.
            val author = CommunityUser(
                id = profileDto.id,
                displayName = profileDto.displayName ?: "Usuário",
                avatarUrl = profileDto.avatarUrl,
                isVerified = profileDto.isVerified
            )
            // A null description becomes an empty string. A null published_at becomes the current
            // time through parseTimestamp.
            kits.map { dto ->
                PublishedKit(
                    id = dto.id,
                    name = dto.name,
                    description = dto.description ?: "",
                    previewImageUrl = dto.coverUrl,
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

            // Built the same way as in getPublishedKits, so kits and recordings show the same
            // author details.
            val author = CommunityUser(
                id = profileDto.id,
                displayName = profileDto.displayName ?: "Usuário",
                avatarUrl = profileDto.avatarUrl,
                isVerified = profileDto.isVerified
            )
            // Untitled recordings get a placeholder title, and the list keeps the newest-first
            // order from the query.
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

    private fun parseTimestamp(timestamp: String?): Long {
        // A null timestamp maps to the current time, so undated items sort as just published.
        if (timestamp == null) return System.currentTimeMillis()
        return try {
            // Drop fractional seconds and the UTC suffix before parsing
            val cleaned = timestamp.replace(Regex("\\.[0-9]+"), "").replace("+00", "").replace("Z", "")
            // Trace: a value ending in 12:30:45.123+00:00 loses .123, then +00, leaving
            // 12:30:45:00. parse(String) stops after the pattern's seconds and ignores the
            // trailing :00, so it reads 12:30:45 UTC. A suffix of Z is simply removed. Text that
            // does not fit the pattern throws and falls back to now.
            dateFormat.parse(cleaned)?.time ?: System.currentTimeMillis()
        } catch (e: Exception) {
            Log.w(TAG, "Erro ao parsear timestamp: $timestamp", e)
            System.currentTimeMillis()
        }
    }
}
