// The older version of thirteen CommunityRepository members, kept out of the build (see README, "What stays out
// of the build"). The class in CommunityRepository.kt builds the newer version of these members (Boolean and String?
// results, library table kit_profile, recordings' title and audio_url, comments' deleted_at), which the view models
// call; these older ones return a Result type that the app doesn't declare, keep the library in saved_kits and read
// DTOs (KitWithProfileDto, RecordingWithProfileDto, COMMENT_WITH_PROFILE) of a schema the rest of the app doesn't
// use. They were moved here, unchanged, from CommunityRepository.kt.
package com.belnonia.instrument.features.community

import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.remote.dto.CommentWithProfileDto
import com.belnonia.instrument.core.remote.dto.KitStatsDto
import com.belnonia.instrument.core.remote.dto.KitWithProfileDto
import com.belnonia.instrument.core.remote.dto.PostLikeDto
import com.belnonia.instrument.core.remote.dto.PostStatsDto
import com.belnonia.instrument.core.remote.dto.ProfileDto
import com.belnonia.instrument.core.remote.dto.PublishedPostWithProfileDto
import com.belnonia.instrument.core.remote.dto.RecordingLikeDto
import com.belnonia.instrument.core.remote.dto.RecordingStatsDto
import com.belnonia.instrument.core.remote.dto.RecordingWithProfileDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.community.models.Comment
import com.belnonia.instrument.features.community.models.CommunityUser
import com.belnonia.instrument.features.community.models.FeedItem
import com.belnonia.instrument.features.community.models.FeedItemType
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedPost
import com.belnonia.instrument.features.community.models.PublishedRecording
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Community reads and writes against Supabase tables through SupabaseClientProvider.getInstance():
 * the mixed feed, posts, likes, comments and a per-profile library of saved kits. Each of the
 * thirteen methods switches to Dispatchers.IO and wraps its body in a try that catches any
 * Exception, logs it and passes it to CrashlyticsHelper with an "operation" name and the ids
 * involved. Reads then fall back to an empty list or set, or false. Writes return
 * Result.Success(Unit) or Result.Error with a Portuguese message and the exception.
 */
class CommunityRepository {
    /**
     * Busca o feed da comunidade (kits + posts + gravações ordenados por data)
     */
    suspend fun getFeed(
        limit: Int = 50,
        offset: Int = 0,
        currentUserId: String? = null
    ): List<FeedItem> = withContext(Dispatchers.IO) {
        // The three sources are queried concurrently with the same limit and offset, and each is
        // paged on its own. One call can therefore return up to three times limit items: limit 50
        // gives at most 150.
        try {
            val kitsDeferred = async { getPublishedKits(limit, offset, currentUserId) }
            val postsDeferred = async { getPublishedPosts(limit, offset, currentUserId) }
            val recordingsDeferred = async { getPublishedRecordings(limit, offset, currentUserId) }

            // Awaiting in this order changes nothing about timing, since all three already run;
            // the wait lasts as long as the slowest query.
            val kits: List<FeedItem> = kitsDeferred.await()
            val posts: List<FeedItem> = postsDeferred.await()
            val recordings: List<FeedItem> = recordingsDeferred.await()

            // Combinar e ordenar por timestamp
            val combined: List<FeedItem> = (kits + posts + recordings)
                .sortedByDescending { it.timestamp }

            // The merged list is newest first across kinds, ordered by each item's timestamp as
            // set by the source method.
            combined
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar feed", e)
            // Absent values are recorded as the string "null", and limit and offset are recorded
            // as strings, because every value in the map is a String.
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "fetch_feed",
                    "current_user_id" to (currentUserId ?: "null"),
                    "limit" to limit.toString(),
                    "offset" to offset.toString()
                )
            )
            // An empty feed and a failed fetch look the same to the caller; only the log and
            // Crashlytics tell them apart.
            emptyList()
        }
    }

    /**
     * Cria um novo post
     */
    suspend fun createPost(profileId: String, text: String) = withContext(Dispatchers.IO) {
        // The row is built from a plain map of profile_id and text. Any other columns are left for
        // the table to fill.
        try {
            val client = SupabaseClientProvider.getInstance()

            client.from("posts").insert(
                mapOf(
                    "profile_id" to profileId,
                    "text" to text
                )
            )

            // The result type is inferred from both branches, so callers get Result.Success(Unit)
            // or the Result.Error below.
            Result.Success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao criar post", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "create_post",
                    "user_id" to profileId
                )
            )
            Result.Error("Erro ao criar post: ${e.message}", e)
        }
    }

    /**
     * Descurtir um post
     */
    suspend fun unlikePost(postId: String, profileId: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            // The two eq filters apply together, so only this profile's like of this post is
            // matched. Only a thrown exception makes this an Error; a delete that matches no row
            // is not checked.
            client.from("post_likes").delete {
                filter {
                    eq("post_id", postId)
                    eq("profile_id", profileId)
                }
            }

            Result.Success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao descurtir post", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "unlike_post",
                    "post_id" to postId,
                    "user_id" to profileId
                )
            )
            Result.Error("Erro ao descurtir post: ${e.message}", e)
        }
    }

    /**
     * Curtir um kit
     */
    suspend fun likeKit(kitId: String, profileId: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            // Nothing checks for an existing like before inserting. If the insert is rejected, its
            // exception becomes Result.Error.
            client.from("kit_likes").insert(
                mapOf(
                    "kit_id" to kitId,
                    "profile_id" to profileId
                )
            )

            Result.Success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao curtir kit", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "like_kit",
                    "kit_id" to kitId,
                    "user_id" to profileId
                )
            )
            Result.Error("Erro ao curtir kit: ${e.message}", e)
        }
    }

    /**
     * Descurtir um kit
     */
    suspend fun unlikeKit(kitId: String, profileId: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            // As in unlikePost, the delete is scoped to the pair kit_id and profile_id.
            client.from("kit_likes").delete {
                filter {
                    eq("kit_id", kitId)
                    eq("profile_id", profileId)
                }
            }

            Result.Success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao descurtir kit", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "unlike_kit",
                    "kit_id" to kitId,
                    "user_id" to profileId
                )
            )
            Result.Error("Erro ao descurtir kit: ${e.message}", e)
        }
    }

    /**
     * Descurtir uma gravação
     */
    suspend fun unlikeRecording(recordingId: String, profileId: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            // Scoped to the pair recording_id and profile_id, so other profiles' likes of the same
            // recording stay.
            client.from("recording_likes").delete {
                filter {
                    eq("recording_id", recordingId)
                    eq("profile_id", profileId)
                }
            }

            Result.Success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao descurtir gravação", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "unlike_recording",
                    "recording_id" to recordingId,
                    "user_id" to profileId
                )
            )
            Result.Error("Erro ao descurtir gravação: ${e.message}", e)
        }
    }

    /**
     * Busca comentários de uma gravação, post ou pedaço
     */
    suspend fun getComments(contentId: String, contentType: String, currentUserId: String? = null): List<Comment> =
        withContext(Dispatchers.IO) {
            try {
                val client = SupabaseClientProvider.getInstance()

                // Usar COMMENT_WITH_PROFILE para trazer o perfil junto
                val response = client.from("comments")
                    .select(columns = Columns.raw(CommentWithProfileDto.COMMENT_WITH_PROFILE)) {
                        // content_id and content_type are filtered together, so the same id under
                        // another content type does not mix into this thread.
                        filter {
                            eq("content_id", contentId)
                            eq("content_type", contentType)
                        }
                        // Rows arrive oldest first, which sets the order of the top-level comments
                        // built below.
                        order("created_at", order = Order.ASCENDING)
                    }
                val comments: List<CommentWithProfileDto> = response.decodeList()

                // Returning here skips both like queries when the thread has no comments.
                if (comments.isEmpty()) {
                    return@withContext emptyList()
                }


                // Buscar comentários curtidos pelo usuário atual
                val likedCommentIds = if (currentUserId != null) {
                    // Liked ids are asked for only when a user is given, and only among the ids of
                    // this thread. Without a user, every isLiked comes out false.
                    getLikedCommentIds(currentUserId, comments.map { it.id })
                } else {
                    emptySet()
                }

                // Buscar contagem de curtidas para cada comentário
                val likesCounts: Map<String, Int> = getCommentLikesCount(comments.map { it.id })

                // Criar mapa de comentários por ID para acessar no mapeamento
                val commentsById = comments.associateBy { it.id }

                // Função recursiva para mapear replies aninhadas
                fun mapCommentWithReplies(comment: CommentWithProfileDto): Comment {
                    // Encontrar replies dos dados brutos
                    val nestedReplies = comments.filter { it.parentId == comment.id }

                    // Each call scans the whole comment list for rows whose parentId is this
                    // comment's id, then recurses into them. Building the tree is therefore
                    // quadratic: 100 comments cost 100 scans of 100 rows, or 10,000 checks.
                    // Recursion depth equals reply depth. Replies are sorted by their createdAt
                    // string, with null first. A comment with no profile falls back to
                    // defaultUser, and a comment missing from likesCounts shows 0 likes.
                    return Comment(
                        id = comment.id,
                        text = comment.text,
                        user = comment.profile?.let { it.toCommunityUser() }
                            ?: defaultUser(comment.userId),
                        createdAt = parseTimestamp(comment.createdAt),
                        likesCount = likesCounts[comment.id] ?: 0,
                        isLiked = likedCommentIds.contains(comment.id),
                        parentId = comment.parentId,
                        replies = nestedReplies
                            .sortedBy { it.createdAt }
                            .map { mapCommentWithReplies(it) }
                    )
                }

                // Mapear comentários principais (top-level)
                val topLevelComments = comments.filter { it.parentId == null }
                    .map { mapCommentWithReplies(it) }

                // Only rows with a null parentId start a tree. A reply whose parent is not among
                // the fetched rows is never reached, so it is left out of the result.
                topLevelComments
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao buscar comentários", e)
                CrashlyticsHelper.recordException(
                    e,
                    mapOf(
                        "operation" to "get_comments",
                        "content_id" to contentId,
                        "content_type" to contentType,
                        "user_id" to (currentUserId ?: "null")
                    )
                )
                // A failure anywhere in the query or the mapping yields an empty thread.
                emptyList()
            }
        }

    /**
     * Busca kits publicados (com suporte a curtidas)
     */
    suspend fun getPublishedKits(
        limit: Int = 50,
        offset: Int = 0,
        currentUserId: String? = null
    ): List<FeedItem> = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            // Query simplificada usando Supabase SDK
            val response = client.from("kits")
                .select(columns = Columns.raw(KitWithProfileDto.KIT_WITH_PROFILE)) {
                    filter {
                        // Only published kits are listed.
                        eq("is_published", true)
                        // Excluir o kit de gravação rápida (id = "quick-recording")
                        neq("id", "quick-recording")
                    }
                    // Newest publications come first; rows with a null published_at sort after all
                    // dated ones.
                    order("published_at", Order.DESCENDING, nullsFirst = false)
                    // PostgREST ranges include both ends, hence the minus one. Offset 50 with
                    // limit 50 asks for rows 50 to 99.
                    range(offset.toLong(), (offset + limit - 1).toLong())
                }
            val kits: List<KitWithProfileDto> = response.decodeList()

            // Returning early skips the likes and stats queries when the page is empty.
            if (kits.isEmpty()) {
                Log.d(TAG, "Nenhum kit publicado encontrado")
                return@withContext emptyList()
            }

            Log.d(TAG, "Encontrados ${kits.size} kits publicados")

            val kitIds = kits.map { it.id }

            // Buscar kits curtidos pelo usuário atual
            val likedKitIds = if (currentUserId != null) {
                // getLikedKitIds gets only the user id, not this page's kit ids. The returned set
                // is used only to test membership for each kit below.
                getLikedKitIds(currentUserId)
            } else {
                emptySet()
            }

            // Buscar estatísticas de todos os kits
            val statsMap = getKitsStats(kitIds)

            // Converter para FeedItem
            kits.map { kitData ->
                val profile = kitData.profile
                
                // A kit with no entry in statsMap shows zero likes and zero comments. The counts
                // are narrowed to Int.
                val stats = statsMap[kitData.id]
                
                // publishedAt and the FeedItem timestamp parse the same published_at string, so
                // getFeed sorts kits by publication time. A missing durationMs becomes 0.
                val publishedKit = PublishedKit(
                    id = kitData.id,
                    name = kitData.name,
                    description = kitData.description,
                    user = profile?.let { it.toCommunityUser() } ?: defaultUser(kitData.profileId),
                    durationMs = kitData.durationMs ?: 0L,
                    likesCount = stats?.likesCount?.toInt() ?: 0,
                    commentsCount = stats?.commentsCount?.toInt() ?: 0,
                    isLiked = likedKitIds.contains(kitData.id),
                    publishedAt = parseTimestamp(kitData.publishedAt)
                )

                // Only the kit field is filled; type KIT tells readers which of kit, post and
                // recording to use.
                FeedItem(
                    id = kitData.id,
                    type = FeedItemType.KIT,
                    kit = publishedKit,
                    post = null,
                    recording = null,
                    timestamp = parseTimestamp(kitData.publishedAt)
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar kits publicados", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "fetch_published_kits",
                    "current_user_id" to (currentUserId ?: "null"),
                    "limit" to limit.toString(),
                    "offset" to offset.toString()
                )
            )
            emptyList()
        }
    }

    /**
     * Busca gravações publicadas
     */
    suspend fun getPublishedRecordings(
        limit: Int = 50,
        offset: Int = 0,
        currentUserId: String? = null
    ): List<FeedItem> = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            val response = client.from("recordings")
                .select(columns = Columns.raw(RecordingWithProfileDto.RECORDING_WITH_PROFILE)) {
                    filter {
                        // Unlike kits, no id is excluded here; is_published is the only filter.
                        eq("is_published", true)
                    }
                    // Ordering and paging match getPublishedKits: newest first with nulls last,
                    // and an inclusive range from offset to offset + limit − 1.
                    order("published_at", Order.DESCENDING, nullsFirst = false)
                    range(offset.toLong(), (offset + limit - 1).toLong())
                }
            val recordings: List<RecordingWithProfileDto> = response.decodeList()

            // An empty page returns before the likes and stats queries run.
            if (recordings.isEmpty()) {
                Log.d(TAG, "Nenhuma gravação publicada encontrada")
                return@withContext emptyList()
            }

            Log.d(TAG, "Encontradas ${recordings.size} gravações publicadas")

            val recordingIds = recordings.map { it.id }

            // Buscar gravações curtidas pelo usuário atual
            val likedRecordingIds = if (currentUserId != null) {
                // As with kits, the liked set is fetched for the user as a whole, not for this
                // page, and only tested for membership.
                getLikedRecordingIds(currentUserId)
            } else {
                emptySet()
            }

            // Buscar estatísticas de todas as gravações
            val statsMap = getRecordingsStats(recordingIds)

            // Converter para FeedItem
            recordings.map { recordingData ->
                val profile = recordingData.profile

                // A recording missing from statsMap shows zero likes and comments.
                val stats = statsMap[recordingData.id]

                // audioDurationMs falls back to 0 when absent. A missing profile falls back to
                // defaultUser built from profileId.
                val publishedRecording = PublishedRecording(
                    id = recordingData.id,
                    name = recordingData.name,
                    audioDurationMs = recordingData.audioDurationMs ?: 0L,
                    user = profile?.let { it.toCommunityUser() } ?: defaultUser(recordingData.profileId),
                    likesCount = stats?.likesCount?.toInt() ?: 0,
                    commentsCount = stats?.commentsCount?.toInt() ?: 0,
                    isLiked = likedRecordingIds.contains(recordingData.id),
                    publishedAt = parseTimestamp(recordingData.publishedAt)
                )

                // Only the recording field is set, matching type RECORDING.
                FeedItem(
                    id = recordingData.id,
                    type = FeedItemType.RECORDING,
                    kit = null,
                    post = null,
                    recording = publishedRecording,
                    timestamp = parseTimestamp(recordingData.publishedAt)
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar gravações publicadas", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "fetch_published_recordings",
                    "current_user_id" to (currentUserId ?: "null"),
                    "limit" to limit.toString(),
                    "offset" to offset.toString()
                )
            )
            emptyList()
        }
    }

    /**
     * Salva um kit na biblioteca do usuário
     */
    suspend fun saveKitToLibrary(kitId: String, profileId: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            // A kit is in a profile's library when saved_kits holds a row with this kit_id and
            // profile_id. The insert does not look for an existing row first.
            client.from("saved_kits").insert(
                mapOf(
                    "kit_id" to kitId,
                    "profile_id" to profileId
                )
            )

            Result.Success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao salvar kit na biblioteca", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "save_kit_to_library",
                    "kit_id" to kitId,
                    "user_id" to profileId
                )
            )
            Result.Error("Erro ao salvar kit na biblioteca: ${e.message}", e)
        }
    }

    /**
     * Remove um kit da biblioteca do usuário
     */
    suspend fun removeKitFromLibrary(kitId: String, profileId: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            // Removes the library row for this exact pair; other profiles' rows for the same kit
            // stay.
            client.from("saved_kits").delete {
                filter {
                    eq("kit_id", kitId)
                    eq("profile_id", profileId)
                }
            }

            Result.Success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao remover kit da biblioteca", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "remove_kit_from_library",
                    "kit_id" to kitId,
                    "user_id" to profileId
                )
            )
            Result.Error("Erro ao remover kit da biblioteca: ${e.message}", e)
        }
    }

    /**
     * Verifica se um kit está na biblioteca do usuário
     */
    suspend fun isKitInLibrary(kitId: String, profileId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            val response = client.from("saved_kits")
                .select(columns = Columns.list("kit_id")) {
                    filter {
                        eq("profile_id", profileId)
                        eq("kit_id", kitId)
                    }
                }
            // Each row is decoded as a map from column name to nullable string, the shape of a
            // kit_id-only select.
            val saved: List<Map<String, String?>> = response.decodeList()

            saved.isNotEmpty()
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao verificar kit na biblioteca", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "is_kit_in_library",
                    "kit_id" to kitId,
                    "profile_id" to profileId
                )
            )
            // A failed query reads as "not in the library", so the caller cannot tell an error
            // from an absent kit.
            false
        }
    }

    /**
     * Busca os kits salvos na biblioteca do usuário
     */
    suspend fun getSavedKitIds(profileId: String): Set<String> = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            val response = client.from("saved_kits")
                .select(columns = Columns.list("kit_id")) {
                    // Every saved row of the profile is fetched, with no paging.
                    filter { eq("profile_id", profileId) }
                }
            val saved: List<Map<String, String?>> = response.decodeList()

            // Rows with a null kit_id are dropped, and toSet collapses duplicate rows for the same
            // kit.
            saved.mapNotNull { it["kit_id"] }.toSet()
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar kits salvos", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "get_saved_kit_ids",
                    "profile_id" to profileId
                )
            )
            // On failure the library looks empty.
            emptySet()
        }
    }
}
