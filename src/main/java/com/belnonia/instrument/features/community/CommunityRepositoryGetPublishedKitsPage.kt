package com.belnonia.instrument.features.community

import android.util.Log

import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.remote.dto.PublishedKitWithProfileDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.community.models.FeedItem
import com.belnonia.instrument.features.community.models.FeedItemType
import com.belnonia.instrument.features.community.models.PublishedKit

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CommunityRepository.getPublishedKits(
    limit: Int,
    offset: Int,
    currentUserId: String?
): List<FeedItem> {
    // Network calls and decoding run on the IO dispatcher, off the caller's thread.
    return withContext(Dispatchers.IO) {
        try {
            Log.d("CommunityRepository", "Buscando kits publicados... limit=$limit, offset=$offset")

            val supabase = SupabaseClientProvider.getInstance()

            // ✅ Query para buscar kits com dados do perfil (uma única query com join)
            val query = Columns.list(
                "id",
                "name",
                "description",
                "cover_url",
                "profile_id",
                "published_at",
                "profiles(id, display_name, avatar_url, is_verified)"
            )

            val result = supabase.from("kits")
                .select(columns = query) {
                    filter {
                        eq("is_published", true)
                    }
                    // Kits without a publish date sort after dated ones instead of leading every
                    // page.
                    order(column = "published_at", order = Order.DESCENDING, nullsFirst = false)
                    // Both ends of the range are inclusive, so the last row is offset + limit - 1.
                    // For example, offset 20 with limit 10 asks for rows 20 to 29.
                    range(offset.toLong(), (offset + limit - 1).toLong())
                }
                .decodeList<PublishedKitWithProfileDto>()

            Log.d("CommunityRepository", "Encontrados ${result.size} kits publicados")

            // Buscar stats
            val kitIds = result.map { it.id }
            val statsMap = getKitsStats(kitIds)

            // Buscar likes do usuário atual
            val likedIds = if (currentUserId != null) {
                getLikedKitIds(currentUserId)
            } else {
                emptySet()
            }

            // Anonymous viewers skip the likes lookup, so every kit shows as not liked. When the
            // profile join returns nothing, defaultUser stands in for the author.
            result.map { kit ->
                val user = kit.profile?.let { toCommunityUser(it) }
                    ?: defaultUser(kit.profileId)

                val timestamp = parseTimestamp(kit.publishedAt)
                // A kit absent from the stats map shows zero for every count and for its rating.
                val kitStats = statsMap[kit.id]

                FeedItem(
                    id = kit.id,
                    type = FeedItemType.KIT,
                    kit = PublishedKit(
                        id = kit.id,
                        name = kit.name,
                        description = kit.description ?: "",
                        coverUrl = kit.coverUrl,
                        user = user,
                        likesCount = kitStats?.likesCount?.toInt() ?: 0,
                        commentsCount = kitStats?.commentsCount?.toInt() ?: 0,
                        savesCount = kitStats?.savesCount?.toInt() ?: 0,
                        avgRating = kitStats?.avgRating?.toFloat() ?: 0f,
                        ratingsCount = kitStats?.ratingsCount?.toInt() ?: 0,
                        isLiked = likedIds.contains(kit.id),
                        isSaved = false,
                        timestamp = timestamp
                    ),
                    timestamp = timestamp
                )
            }
        } catch (e: Exception) {
            Log.e("CommunityRepository", "Erro ao buscar kits publicados", e)

            CrashlyticsHelper.recordException(
                exception = e,
                metadata = mapOf(
                    "operation" to "fetch_published_kits",
                    "current_user_id" to (currentUserId ?: "null"),
                    "limit" to limit.toString(),
                    "offset" to offset.toString()
                )
            )
            // Any failure yields an empty page, so callers see the same result as reaching the end
            // of the feed.
            emptyList()
        }
    }
}
