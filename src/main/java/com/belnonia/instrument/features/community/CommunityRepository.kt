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

class CommunityRepository {
    companion object {
        private const val TAG = "CommunityRepository"
        /**
         * The pattern stops at whole seconds and is fixed to UTC, so callers must strip fractions
         * and offsets before parse. The companion makes this one instance shared by every caller.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    /**
     * Busca o feed da comunidade (kits + posts + gravações ordenados por data)
     */
    suspend fun getFeed(
        limit: Int = 50,
        offset: Int = 0,
        currentUserId: String? = null
    ): List<FeedItem> = withContext(Dispatchers.IO) {
        try {
            // The three sources start together and each gets the same limit and offset. One page
            // can therefore hold up to 3 × limit items (150 with the defaults). The offset pages
            // each table separately, not the merged list.
            val kitsDeferred = async { getPublishedKits(limit, offset, currentUserId) }
            val postsDeferred = async { getPublishedPosts(limit, offset, currentUserId) }
            val recordingsDeferred = async { getPublishedRecordings(limit, offset, currentUserId) }

            // Awaiting in this order does not serialize the fetches, because all three are already
            // running. Each getPublished* catches its own errors and returns an empty list, so a
            // failing source only removes its own items from the feed.
            val kits: List<FeedItem> = kitsDeferred.await()
            val posts: List<FeedItem> = postsDeferred.await()
            val recordings: List<FeedItem> = recordingsDeferred.await()

            // Combinar e ordenar por timestamp
            val combined: List<FeedItem> = (kits + posts + recordings)
                .sortedByDescending { it.timestamp }

            combined
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar feed", e)
            // This catch only sees failures outside the three sources, which handle their own
            // errors. A null currentUserId is recorded as the text "null".
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "fetch_feed",
                    "current_user_id" to (currentUserId ?: "null"),
                    "limit" to limit.toString(),
                    "offset" to offset.toString()
                )
            )
            emptyList()
        }
    }

    /**
     * This never throws. A null or unparseable value becomes the current time, so such an item
     * gets the newest timestamp and sorts to the top of the merged feed.
     */
    private fun parseTimestamp(timestampString: String?): Long {
        if (timestampString == null) return System.currentTimeMillis()
        
        return try {
            // The shared format has no fraction or zone, so both are cut off first. Example:
            // "yyyy-MM-ddT12:30:45.123456+00:00" loses ".123456", then "+00", leaving
            // "...T12:30:45:00". parse reads up to the seconds, ignores the trailing ":00", and
            // the time is taken as UTC.
            val cleaned: String = timestampString
                .replace(Regex("\\.[0-9]+"), "") // Remover fração de segundos
                .replace("+00", "") // Remover timezone simples
                .replace("Z", "") // Remover Z
            
            dateFormat.parse(cleaned)?.time ?: System.currentTimeMillis()
        } catch (e: Exception) {
            Log.w(TAG, "Erro ao parsear timestamp: $timestampString", e)
            System.currentTimeMillis()
        }
    }

    /**
     * Converte ProfileDto para CommunityUser, usando fallbacks quando necessário
     */
    private fun ProfileDto.toCommunityUser(): CommunityUser {
        // Only displayName gets a placeholder; avatarUrl stays null when absent.
        return CommunityUser(
            id = this.id,
            displayName = this.displayName ?: "Usuário",
            avatarUrl = this.avatarUrl,
            isVerified = this.isVerified
        )
    }

    /**
     * Cria um usuário padrão quando o perfil não está disponível
     */
    private fun defaultUser(userId: String?): CommunityUser {
        // Used when the embedded profile is missing. The id becomes "unknown" only when the row
        // has no owner id either.
        return CommunityUser(
            id = userId ?: "unknown",
            displayName = "Usuário",
            avatarUrl = null,
            isVerified = false
        )
    }

    // ========== POSTS ==========

    /**
     * Cria um novo post
     */
    suspend fun createPost(profileId: String, text: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            client.from("posts").insert(
                mapOf(
                    "profile_id" to profileId,
                    "text" to text
                )
            )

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

    // ========== POST LIKES ==========

    /**
     * Curtir um post
     */
    suspend fun likePost(postId: String, profileId: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            // Any exception from the insert, including a row the table rejects, is caught and
            // returned as Result.Error rather than thrown.
            client.from("post_likes").insert(
                PostLikeDto(
                    postId = postId,
                    profileId = profileId
                )
            )

            Result.Success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao curtir post", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "like_post",
                    "post_id" to postId,
                    "user_id" to profileId
                )
            )
            Result.Error("Erro ao curtir post: ${e.message}", e)
        }
    }

    /**
     * Descurtir um post
     */
    suspend fun unlikePost(postId: String, profileId: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            // Both filters are required. Without the profile_id filter this would remove every
            // user's like on the post. The deleted row count is not checked, so unliking a post
            // that was not liked still returns Success.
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
     * Busca posts curtidos pelo usuário
     */
    private suspend fun getLikedPostIds(profileId: String): Set<String> {
        // This reads every post the profile has liked, not just the posts on the current page; the
        // set is only used for membership tests. On error it is empty, so all posts then show as
        // not liked.
        return try {
            val client = SupabaseClientProvider.getInstance()

            val response = client.from("post_likes")
                .select(columns = Columns.list("post_id")) {
                    filter { eq("profile_id", profileId) }
                }
            val likes: List<Map<String, String?>> = response.decodeList()

            likes.mapNotNull { it["post_id"] }.toSet()
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar posts curtidos", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "get_liked_post_ids",
                    "profile_id" to profileId
                )
            )
            emptySet()
        }
    }

    // ========== KIT LIKES ==========

    /**
     * Curtir um kit
     */
    suspend fun likeKit(kitId: String, profileId: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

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

            // The match is on both kit_id and profile_id, as in unlikePost, so only this user's
            // like is removed. An absent row still gives Success.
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

    // ========== RECORDING LIKES ==========

    /**
     * Curtir uma gravação (lançamento)
     */
    suspend fun likeRecording(recordingId: String, profileId: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            client.from("recording_likes").insert(
                RecordingLikeDto(
                    recordingId = recordingId,
                    profileId = profileId
                )
            )

            Result.Success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao curtir gravação", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "like_recording",
                    "recording_id" to recordingId,
                    "user_id" to profileId
                )
            )
            Result.Error("Erro ao curtir gravação: ${e.message}", e)
        }
    }

    /**
     * Descurtir uma gravação
     */
    suspend fun unlikeRecording(recordingId: String, profileId: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            // Both columns must match, so other users' likes on the recording are untouched. An
            // absent row still gives Success.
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
     * Busca gravações curtidas pelo usuário
     */
    private suspend fun getLikedRecordingIds(profileId: String): Set<String> {
        // This covers all of the profile's recording likes, not only the current page. On error
        // every recording shows as not liked.
        return try {
            val client = SupabaseClientProvider.getInstance()

            val response = client.from("recording_likes")
                .select(columns = Columns.list("recording_id")) {
                    filter { eq("profile_id", profileId) }
                }
            val likes: List<Map<String, String?>> = response.decodeList()

            likes.mapNotNull { it["recording_id"] }.toSet()
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar recording_likes", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "get_liked_recording_ids",
                    "profile_id" to profileId
                )
            )
            emptySet()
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
                        filter {
                            eq("content_id", contentId)
                            eq("content_type", contentType)
                        }
                        // filter and map keep this order, so top-level comments come out oldest
                        // first.
                        order("created_at", order = Order.ASCENDING)
                    }
                val comments: List<CommentWithProfileDto> = response.decodeList()

                // Returning here skips both comment_likes queries when the content has no
                // comments.
                if (comments.isEmpty()) {
                    return@withContext emptyList()
                }


                // Buscar comentários curtidos pelo usuário atual
                val likedCommentIds = if (currentUserId != null) {
                    // Only likes among these comment ids are fetched. Without a signed-in user,
                    // every comment is reported as not liked.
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

                    // Each call rescans the whole flat list for children, so the cost grows with
                    // the square of the comment count. Parent links must form a tree; a comment
                    // pointing back into its own chain would recurse without end. Replies are
                    // ordered by the raw createdAt string, which follows time order only while
                    // every value has the same ISO layout.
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

                // Only comments with a null parentId become roots. A reply whose parent is not in
                // this result set is not shown anywhere.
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
                emptyList()
            }
        }

    /**
     * Publica um comentário (ou resposta, quando parentId é informado)
     */
    suspend fun postComment(
        profileId: String,
        contentId: String,
        contentType: String,
        text: String,
        parentId: String? = null
    ) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            // A null parentId is sent as null and makes a top-level comment, which getComments
            // treats as a root.
            client.from("comments").insert(
                mapOf(
                    "content_id" to contentId,
                    "content_type" to contentType,
                    "profile_id" to profileId,
                    "text" to text,
                    "parent_id" to parentId
                )
            )

            Result.Success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao publicar comentário", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "post_comment",
                    "content_id" to contentId,
                    "content_type" to contentType,
                    "user_id" to profileId
                )
            )
            Result.Error("Erro ao publicar comentário: ${e.message}", e)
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
                        eq("is_published", true)
                        // Excluir o kit de gravação rápida (id = "quick-recording")
                        neq("id", "quick-recording")
                    }
                    // Rows with no published_at come last in this query. parseTimestamp then turns
                    // their null into the current time, so after mapping they carry the newest
                    // timestamp.
                    order("published_at", Order.DESCENDING, nullsFirst = false)
                    // Range bounds are inclusive. Offset 0 with limit 50 asks for rows 0 through
                    // 49, and offset 50 asks for rows 50 through 99.
                    range(offset.toLong(), (offset + limit - 1).toLong())
                }
            val kits: List<KitWithProfileDto> = response.decodeList()

            if (kits.isEmpty()) {
                Log.d(TAG, "Nenhum kit publicado encontrado")
                return@withContext emptyList()
            }

            Log.d(TAG, "Encontrados ${kits.size} kits publicados")

            val kitIds = kits.map { it.id }

            // Buscar kits curtidos pelo usuário atual
            val likedKitIds = if (currentUserId != null) {
                getLikedKitIds(currentUserId)
            } else {
                emptySet()
            }

            // Buscar estatísticas de todos os kits
            val statsMap = getKitsStats(kitIds)

            // Converter para FeedItem
            kits.map { kitData ->
                val profile = kitData.profile
                
                val stats = statsMap[kitData.id]
                
                // A missing stats row or a null duration falls back to 0. likesCount and
                // commentsCount are narrowed with toInt().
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

                // The timestamp is parsed a second time from the same field. When publishedAt is
                // null, the two calls read the clock separately and can differ by a few
                // milliseconds.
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
     * Busca posts publicados (com suporte a curtidas)
     */
    suspend fun getPublishedPosts(
        limit: Int = 50,
        offset: Int = 0,
        currentUserId: String? = null
    ): List<FeedItem> = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

            // Query simplificada usando Supabase SDK
            val response = client.from("posts")
                .select(
                    columns = Columns.list(
                        "id",
                        "text",
                        "profile_id",
                        "published_at",
                        "profiles!inner(id, display_name, avatar_url, is_verified)"
                    )
                ) {
                    filter {
                        eq("is_published", true)
                    }
                    order("published_at", Order.DESCENDING, nullsFirst = false)
                    range(offset.toLong(), (offset + limit - 1).toLong())
                }
            // Because of the profiles!inner embed, posts with no matching profile row are not
            // returned at all. The defaultUser fallback below only covers a profile that decodes
            // as null.
            val posts: List<PublishedPostWithProfileDto> = response.decodeList()

            if (posts.isEmpty()) {
                Log.d(TAG, "Nenhum post publicado encontrado")
                return@withContext emptyList()
            }

            val postIds = posts.map { it.id }

            // Buscar estatísticas de todos os posts
            val statsMap = getPostsStats(postIds)

            // Buscar posts curtidos pelo usuário atual
            val likedPostIds = if (currentUserId != null) {
                getLikedPostIds(currentUserId)
            } else {
                emptySet()
            }

            // Converter para FeedItem
            posts.map { postData ->
                val stats = statsMap[postData.id]
                val isLiked = likedPostIds.contains(postData.id)
                val publishedAt = parseTimestamp(postData.publishedAt)

                val profile = postData.profile

                val publishedPost = PublishedPost(
                    id = postData.id,
                    text = postData.text,
                    user = profile?.let { it.toCommunityUser() } ?: defaultUser(postData.profileId),
                    likesCount = stats?.likesCount?.toInt() ?: 0,
                    commentsCount = stats?.commentsCount?.toInt() ?: 0,
                    isLiked = isLiked,
                    publishedAt = publishedAt
                )

                // Reusing publishedAt keeps the feed order and the shown date identical for posts.
                FeedItem(
                    id = postData.id,
                    type = FeedItemType.POST,
                    post = publishedPost,
                    timestamp = publishedAt
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar posts publicados", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "fetch_published_posts",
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
                        eq("is_published", true)
                    }
                    order("published_at", Order.DESCENDING, nullsFirst = false)
                    range(offset.toLong(), (offset + limit - 1).toLong())
                }
            val recordings: List<RecordingWithProfileDto> = response.decodeList()

            if (recordings.isEmpty()) {
                Log.d(TAG, "Nenhuma gravação publicada encontrada")
                return@withContext emptyList()
            }

            Log.d(TAG, "Encontradas ${recordings.size} gravações publicadas")

            val recordingIds = recordings.map { it.id }

            // Buscar gravações curtidas pelo usuário atual
            val likedRecordingIds = if (currentUserId != null) {
                getLikedRecordingIds(currentUserId)
            } else {
                emptySet()
            }

            // Buscar estatísticas de todas as gravações
            val statsMap = getRecordingsStats(recordingIds)

            // Converter para FeedItem
            recordings.map { recordingData ->
                val profile = recordingData.profile

                val stats = statsMap[recordingData.id]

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
     * Busca estatísticas de posts em lote
     */
    private suspend fun getPostsStats(postIds: List<String>): Map<String, PostStatsDto> {
        // An empty id list returns early, so no request with an empty IN filter is sent. A post
        // without a stats row gets no entry, and the caller falls back to 0 likes and 0 comments.
        if (postIds.isEmpty()) return emptyMap()

        return try {
            val client = SupabaseClientProvider.getInstance()

            val response = client.from("post_stats")
                .select {
                    filter {
                        isIn("post_id", postIds)
                    }
                }
            val stats: List<PostStatsDto> = response.decodeList()

            stats.associateBy { it.postId }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar estatísticas de posts", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "get_posts_stats",
                    "posts_count" to postIds.size.toString()
                )
            )
            emptyMap()
        }
    }

    // ========== LIBRARY / SAVED KITS ==========

    /**
     * Salva um kit na biblioteca do usuário
     */
    suspend fun saveKitToLibrary(kitId: String, profileId: String) = withContext(Dispatchers.IO) {
        try {
            val client = SupabaseClientProvider.getInstance()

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

            // Both columns must match, so only this user's saved entry is removed. An absent row
            // still gives Success.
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
            val saved: List<Map<String, String?>> = response.decodeList()

            // Any row for this kit and profile means the kit is saved. On error this also returns
            // false, which is indistinguishable from "not saved".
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
                    filter { eq("profile_id", profileId) }
                }
            val saved: List<Map<String, String?>> = response.decodeList()

            // Rows with a null kit_id are skipped, and duplicates collapse in the set.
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
            emptySet()
        }
    }

    // ========== QUERY HELPERS ==========

    /**
     * Busca estatísticas de kits em lote via kit_stats
     */
    private suspend fun getKitsStats(kitIds: List<String>): Map<String, KitStatsDto> {
        // It returns early on no ids, like getPostsStats. Kits missing from kit_stats get no entry
        // and show zero counts.
        if (kitIds.isEmpty()) return emptyMap()
        return try {
            val client = SupabaseClientProvider.getInstance()
            val response = client.from("kit_stats")
                .select {
                    filter { isIn("kit_id", kitIds) }
                }
            val stats: List<KitStatsDto> = response.decodeList()
            stats.associateBy { it.kitId }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar kit_stats", e)
            CrashlyticsHelper.recordException(e, mapOf("operation" to "get_kits_stats", "kits_count" to kitIds.size.toString()))
            emptyMap()
        }
    }

    /**
     * Busca comentários curtidos pelo usuário
     */
    private suspend fun getLikedCommentIds(profileId: String, commentIds: List<String>): Set<String> {
        // With no ids there is nothing to match, so no request is made.
        if (commentIds.isEmpty()) return emptySet()
        return try {
            val client = SupabaseClientProvider.getInstance()
            val response = client.from("comment_likes")
                .select(columns = Columns.list("comment_id")) {
                    filter {
                        eq("profile_id", profileId)
                        isIn("comment_id", commentIds)
                    }
                }
            val likes: List<Map<String, String?>> = response.decodeList()
            likes.mapNotNull { it["comment_id"] }.toSet()
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar comment_likes", e)
            CrashlyticsHelper.recordException(e, mapOf(
                "operation" to "get_liked_comment_ids",
                "profile_id" to profileId,
                "comments_count" to commentIds.size.toString()
            ))
            emptySet()
        }
    }

    /**
     * Busca kits curtidos pelo usuário
     */
    private suspend fun getLikedKitIds(profileId: String): Set<String> {
        // This covers all of the profile's kit likes, not only the current page. On error every
        // kit shows as not liked.
        return try {
            val client = SupabaseClientProvider.getInstance()
            val response = client.from("kit_likes")
                .select(columns = Columns.list("kit_id")) {
                    filter { eq("profile_id", profileId) }
                }
            val likes: List<Map<String, String?>> = response.decodeList()
            likes.mapNotNull { it["kit_id"] }.toSet()
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar kit_likes", e)
            CrashlyticsHelper.recordException(e, mapOf(
                "operation" to "get_liked_kit_ids",
                "profile_id" to profileId
            ))
            emptySet()
        }
    }

    /**
     * Busca estatísticas de gravações em lote
     */
    private suspend fun getRecordingsStats(recordingIds: List<String>): Map<String, RecordingStatsDto> {
        // It returns early on no ids. Recordings missing from recording_stats get no entry and
        // show zero counts.
        if (recordingIds.isEmpty()) return emptyMap()
        return try {
            val client = SupabaseClientProvider.getInstance()
            val response = client.from("recording_stats")
                .select {
                    filter { isIn("recording_id", recordingIds) }
                }
            val stats: List<RecordingStatsDto> = response.decodeList()
            stats.associateBy { it.recordingId }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar recording_stats", e)
            CrashlyticsHelper.recordException(e, mapOf("operation" to "get_recordings_stats", "recordings_count" to recordingIds.size.toString()))
            emptyMap()
        }
    }

    /**
     * Contagens de likes de comentários via comment_likes
     */
    private suspend fun getCommentLikesCount(commentIds: List<String>): Map<String, Int> {
        if (commentIds.isEmpty()) return emptyMap()
        return try {
            val client = SupabaseClientProvider.getInstance()
            val response = client.from("comment_likes")
                .select(columns = Columns.list("comment_id")) {
                    filter { isIn("comment_id", commentIds) }
                }
            // Agrupa as curtidas por comentário e conta localmente
            val likes: List<Map<String, String?>> = response.decodeList()
            // One row is fetched per like, so the response grows with the total likes across these
            // comments. Rows with a null comment_id are grouped under "" and then dropped.
            // Example: rows a, a, b give {a=2, b=1}. Comments with no likes have no entry, and the
            // caller shows 0.
            likes.groupBy { it["comment_id"] ?: "" }.mapValues { it.value.size }.filter { it.key.isNotEmpty() }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar comment_likes count", e)
            CrashlyticsHelper.recordException(e, mapOf("operation" to "get_comment_likes_count", "comments_count" to commentIds.size.toString()))
            emptyMap()
        }
    }
}
