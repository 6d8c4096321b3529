package com.belnonia.instrument.features.community

import android.util.Log

import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.remote.dto.PublishedRecordingWithProfileDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.community.models.FeedItem
import com.belnonia.instrument.features.community.models.FeedItemType
import com.belnonia.instrument.features.community.models.PublishedRecording

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CommunityRepository.getPublishedRecordings(
    limit: Int,
    offset: Int,
    currentUserId: String?
): List<FeedItem> {
    // Network calls and decoding run on the IO dispatcher, off the caller's thread.
    return withContext(Dispatchers.IO) {
        try {
            Log.d("CommunityRepository", "Buscando recordings publicadas... limit=$limit, offset=$offset")

            val supabase = SupabaseClientProvider.getInstance()

            // ✅ Query com join para trazer dados do perfil em uma única requisição
            val result = supabase.from("recordings")
                .select(
                    columns = Columns.list(
                        "id",
                        "title",
                        "description",
                        "kit_id",
                        "profile_id",
                        "published_at",
                        "audio_url",
                        "profiles(id, display_name, avatar_url, is_verified)"
                    )
                ) {
                    filter {
                        eq("is_published", true)
                    }
                    // Recordings with a null published_at sort last rather than first.
                    order(column = "published_at", order = Order.DESCENDING, nullsFirst = false)
                    // The range is inclusive. Offset 0 with limit 20 fetches rows 0 through 19, so
                    // the next page starts at offset 20.
                    range(offset.toLong(), (offset + limit - 1).toLong())
                }
                .decodeList<PublishedRecordingWithProfileDto>()

            Log.d("CommunityRepository", "Encontradas ${result.size} recordings publicadas")

            // Buscar stats
            val recordingIds = result.map { it.id }
            val statsMap = getRecordingsStats(recordingIds)

            // Buscar likes do usuário atual
            val likedIds = if (currentUserId != null) {
                getLikedRecordingIds(currentUserId)
            } else {
                emptySet()
            }

            // Without a signed-in user the liked set stays empty, so isLiked is false for every
            // recording. A missing profile join falls back to defaultUser.
            result.map { recording ->
                val user = recording.profile?.let { toCommunityUser(it) }
                    ?: defaultUser(recording.profileId)

                val timestamp = parseTimestamp(recording.publishedAt)
                val recordingStats = statsMap[recording.id]

                // A missing title, description or audio URL becomes "Sem título" or an empty
                // string, so the item is still built. A recording without stats shows zero likes,
                // comments and plays.
                FeedItem(
                    id = recording.id,
                    type = FeedItemType.RECORDING,
                    recording = PublishedRecording(
                        id = recording.id,
                        title = recording.title ?: "Sem título",
                        description = recording.description ?: "",
                        audioUrl = recording.audioUrl ?: "",
                        user = user,
                        likesCount = recordingStats?.likesCount?.toInt() ?: 0,
                        commentsCount = recordingStats?.commentsCount?.toInt() ?: 0,
                        playsCount = recordingStats?.playsCount?.toInt() ?: 0,
                        isLiked = likedIds.contains(recording.id),
                        timestamp = timestamp
                    ),
                    timestamp = timestamp
                )
            }
        } catch (e: Exception) {
            Log.e("CommunityRepository", "Erro ao buscar recordings publicadas", e)

            // Anonymous viewers are reported with the literal text "null" as their user id.
            CrashlyticsHelper.recordException(
                exception = e,
                metadata = mapOf(
                    "operation" to "fetch_published_recordings",
                    "current_user_id" to (currentUserId ?: "null"),
                    "limit" to limit.toString(),
                    "offset" to offset.toString()
                )
            )
            // Failures are logged and reported, then return an empty page that looks the same as
            // an exhausted feed.
            emptyList()
        }
    }
}
