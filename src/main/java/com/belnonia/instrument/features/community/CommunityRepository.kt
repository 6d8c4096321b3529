/*
 * Reads and writes community data through the Supabase Postgrest client: a feed merged from
 * published kits, recordings and posts, comments, likes on each kind of content, and a profile's
 * kit library. List readers fetch rows with the author's profile joined, then batch one stats
 * query and one liked-ids query for the current user, and map them to the feature's models, with
 * parseTimestamp turning published_at or created_at into epoch milliseconds. Backend methods catch
 * any Exception, log it and report it to CrashlyticsHelper, returning false, null or an empty
 * collection instead. The companion's date format is the only state shared between calls.
 */
package com.belnonia.instrument.features.community

import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.remote.dto.CommentLikeDto
import com.belnonia.instrument.core.remote.dto.CommentWithProfileDto
import com.belnonia.instrument.core.remote.dto.KitLikeInsertDto
import com.belnonia.instrument.core.remote.dto.KitProfileInsertDto
import com.belnonia.instrument.core.remote.dto.KitStatsDto
import com.belnonia.instrument.core.remote.dto.PostInsertDto
import com.belnonia.instrument.core.remote.dto.PostLikeInsertDto
import com.belnonia.instrument.core.remote.dto.PostStatsDto
import com.belnonia.instrument.core.remote.dto.ProfileDto
import com.belnonia.instrument.core.remote.dto.PublishedKitWithProfileDto
import com.belnonia.instrument.core.remote.dto.PublishedPostWithProfileDto
import com.belnonia.instrument.core.remote.dto.PublishedRecordingWithProfileDto
import com.belnonia.instrument.core.remote.dto.RecordingLikeDto
import com.belnonia.instrument.core.remote.dto.RecordingStatsDto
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
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps no instance state: each method fetches the client from SupabaseClientProvider on every
 * call, and all instances share the companion's single date format, so one repository or many
 * behave the same.
 */
class CommunityRepository {
    companion object {
        private const val TAG = "CommunityRepository"
        /**
         * The pattern stops at whole seconds and is fixed to UTC, so callers must strip fractions
         * and offsets before parse. The companion makes this one instance shared by every caller;
         * SimpleDateFormat is not thread-safe, so they take turns (see parseTimestamp).
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            // Parsing in UTC reads every cleaned string as a UTC wall-clock time, so the epoch
            // milliseconds from all three feed sources compare directly when getFeed sorts them.
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    /**
     * The feed, newest first, one page at a time. Each source is read from its first row down to offset + limit, so
     * every item that can rank above the page's end is merged before the page is cut at offset: with limit 10 and
     * offset 10, up to 60 items are merged and the 11th to 20th newest kept, and no item is skipped between pages.
     */
    suspend fun getFeed(limit: Int, offset: Int, currentUserId: String?): List<FeedItem> {
        // Each source is asked for offset + limit rows from its first row, not from offset. A
        // source that fails returns an empty list, so the page is then built from the other two.
        // The three reads run one after another, each switching to Dispatchers.IO inside its own
        // method.
        val kits = getPublishedKits(offset + limit, 0, currentUserId)
        val recordings = getPublishedRecordings(offset + limit, 0, currentUserId)
        val posts = getPublishedPosts(offset + limit, 0, currentUserId)

        // sortedByDescending is stable, so items with equal publishedAt keep kits ahead of
        // recordings ahead of posts. If fewer than offset items exist in total, drop leaves
        // nothing: 12 merged items with offset 20 give an empty page.
        return (kits + recordings + posts)
            .sortedByDescending { it.publishedAt }
            .drop(offset)
            .take(limit)
    }

    /**
     * Turns a Postgres timestamp string into epoch milliseconds for sorting and display. It cuts
     * the text down to the dateFormat pattern, then parses under a lock. Null input and any parse
     * failure both fall back to the current time, which callers cannot tell apart from a real
     * value.
     */
    private fun parseTimestamp(timestampString: String?): Long {
        // A missing timestamp counts as now, so such an item ranks as the newest in any list
        // sorted by publishedAt.
        if (timestampString == null) return System.currentTimeMillis()
        
        // The try covers both the cleanup and the parse; a string that does not begin with the
        // pattern makes parse throw a ParseException, which lands in the catch below.
        return try {
            // Worked example: a value ending in 10:20:30.123456+00:00 loses .123456 to the regex
            // and +00 to the second replace, leaving 10:20:30:00. DateFormat.parse(String) needs
            // only a leading match, so the trailing :00 is ignored and the seconds survive intact.
            val cleaned: String = timestampString
                .replace(Regex("\\.[0-9]+"), "") // Remover fração de segundos
                .replace("+00", "") // Remover timezone simples
                .replace("Z", "") // Remover Z
            
            // Feed sources are read on IO threads at once; a parse shared between threads would
            // garble the date or throw, and move the item to the top.
            synchronized(dateFormat) { dateFormat.parse(cleaned) }?.time ?: System.currentTimeMillis()
        } catch (e: Exception) {
            // Logged as a warning only, not sent to CrashlyticsHelper, and the caller still
            // receives a usable timestamp.
            Log.w(TAG, "Erro ao parsear timestamp: $timestampString", e)
            System.currentTimeMillis()
        }
    }

    /**
     * Converte ProfileDto para CommunityUser, usando fallbacks quando necessário
     */
    private fun toCommunityUser(profile: ProfileDto): CommunityUser {
        // Only displayName gets a fallback; avatarUrl stays null when the profile has none, and
        // isVerified is passed through unchanged.
        return CommunityUser(
            id = profile.id,
            displayName = profile.displayName ?: "Usuário",
            avatarUrl = profile.avatarUrl,
            isVerified = profile.isVerified
        )
    }

    /**
     * Cria um usuário padrão quando o perfil não está disponível
     */
    private fun defaultUser(userId: String?): CommunityUser {
        // Used when a row's profile join came back empty. The row's own profile_id still supplies
        // the author id when present, and "unknown" is used only when that too is null.
        return CommunityUser(
            id = userId ?: "unknown",
            displayName = "Usuário",
            avatarUrl = null,
            isVerified = false
        )
    }

    // ========== POSTS ==========

    suspend fun createPost(profileId: String, text: String): String? {
        // Returns the new post's id, or null when any step fails. The post is published on insert,
        // with published_at taken from this device's clock. Unlike likePost, this runs in the
        // caller's coroutine context without switching to Dispatchers.IO.
        return try {
            Log.d("CommunityRepository", "Criando novo post...")

            val client = SupabaseClientProvider.getInstance()

            // Get current timestamp
            val now = Instant.now().toString()

            // Create post object
            val postData = PostInsertDto(
                profileId = profileId,
                text = text,
                isPublished = true,
                publishedAt = now
            )

            // Insert into posts table and return the created post's ID
            // Select only 'id' field since we just need the post ID
            val response = client.from("posts")
                .insert(listOf(postData)) {
                    // Asking for a select on the insert makes Postgrest return the inserted row,
                    // limited here to id, so no second query is needed to learn the new post's id.
                    select(Columns.list("id"))
                }

            // Parse the response to get the post id from the first returned row
            val postResponse = response.decodeList<Map<String, String>>().first()
            // Null if the returned row has no id key, which the caller receives the same way as a
            // failure.
            val postId = postResponse["id"]

            Log.d("CommunityRepository", "Post criado com sucesso: $postId")

            postId

        } catch (e: Exception) {
            Log.e("CommunityRepository", "Erro ao criar post", e)
            null
        }
    }

    // ========== POST LIKES ==========

    /**
     * Curtir um post
     */
    suspend fun likePost(postId: String, profileId: String) = withContext(Dispatchers.IO) {
        // Sends one insert with no check for an existing like, unlike likeKit. The try
        // expression's value, true or false, is what withContext returns and so becomes this
        // function's Boolean result.
        try {
            val client = SupabaseClientProvider.getInstance()

            // Any exception from the insert, including a row the table rejects, is caught and
            // returned as false rather than thrown.
            client.from("post_likes").insert(
                PostLikeInsertDto(
                    postId = postId,
                    profileId = profileId
                )
            )

            true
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
            false
        }
    }

    /**
     * Tira a curtida de um post.
     */
    suspend fun unlikePost(postId: String, profileId: String): Boolean {
        return try {
            Log.d("CommunityRepository", "Removendo curtida do post $postId...")
            val supabase = SupabaseClientProvider.getInstance()
            // Both filters are needed: without profile_id the delete would clear every profile's
            // like on the post. A filter that matches no row is not an error in Postgrest, so
            // unliking a post that was never liked still returns true.
            supabase.from("post_likes").delete {
                filter {
                    eq("post_id", postId)
                    eq("profile_id", profileId)
                }
            }
            Log.d("CommunityRepository", "Curtida removida com sucesso")
            true
        } catch (e: Exception) {
            Log.e("CommunityRepository", "Erro ao remover curtida", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "unlike_post",
                    "post_id" to postId,
                    "profile_id" to profileId
                )
            )
            false
        }
    }


    /**
     * Busca posts curtidos pelo usuário
     */
    private suspend fun getLikedPostIds(profileId: String): Set<String> {
        // Loads every post this profile has liked, not only the ones on the current page;
        // getPublishedPosts checks each post's membership against this set. A failure yields an
        // empty set, so every post then shows as not liked.
        return try {
            val client = SupabaseClientProvider.getInstance()

            val response = client.from("post_likes")
                .select(columns = Columns.list("post_id")) {
                    filter { eq("profile_id", profileId) }
                }
            val likes: List<Map<String, String?>> = response.decodeList()

            // Rows whose post_id is null are dropped, and toSet merges any duplicate ids.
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
     * Curte um kit
     */
    suspend fun likeKit(kitId: String, profileId: String): Boolean {
        // From the caller's side liking is idempotent: a kit already liked by this profile returns
        // true without a second insert. The check costs one select before each insert, and the two
        // are separate requests.
        return try {
            Log.d("CommunityRepository", "Curtindo kit $kitId...")

            val supabase = SupabaseClientProvider.getInstance()

            // Verificar se já curtiu
            val existing = supabase.from("kit_likes")
                .select {
                    filter {
                        eq("kit_id", kitId)
                        eq("profile_id", profileId)
                    }
                }
                .decodeList<Map<String, String>>()

            if (existing.isNotEmpty()) {
                Log.d("CommunityRepository", "Kit já curtido")
                // Returns from likeKit itself, skipping the insert entirely.
                return true
            }

            // Inserir curtida
            supabase.from("kit_likes").insert(listOf(
                KitLikeInsertDto(
                    profileId = profileId,
                    kitId = kitId
                )
            ))

            Log.d("CommunityRepository", "Kit curtido com sucesso")
            true
        } catch (e: Exception) {
            Log.e("CommunityRepository", "Erro ao curtir kit", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "like_kit",
                    "kit_id" to kitId,
                    "profile_id" to profileId
                )
            )
            false
        }
    }

    /**
     * Tira a curtida de um kit.
     */
    suspend fun unlikeKit(kitId: String, profileId: String): Boolean {
        // Deletes only the row matching both kit and profile; as with unlikePost, a delete that
        // matches nothing still counts as success.
        return try {
            Log.d("CommunityRepository", "Removendo curtida do kit $kitId...")
            val supabase = SupabaseClientProvider.getInstance()
            supabase.from("kit_likes").delete {
                filter {
                    eq("kit_id", kitId)
                    eq("profile_id", profileId)
                }
            }
            Log.d("CommunityRepository", "Curtida removida com sucesso")
            true
        } catch (e: Exception) {
            Log.e("CommunityRepository", "Erro ao remover curtida", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "unlike_kit",
                    "kit_id" to kitId,
                    "profile_id" to profileId
                )
            )
            false
        }
    }

    // ========== RECORDING LIKES ==========

    /**
     * Curtir uma gravação (lançamento)
     */
    suspend fun likeRecording(recordingId: String, profileId: String) = withContext(Dispatchers.IO) {
        // Same shape as likePost: a single insert into recording_likes with no check for an
        // existing like, run on Dispatchers.IO, true on success and false after any exception.
        try {
            val client = SupabaseClientProvider.getInstance()

            client.from("recording_likes").insert(
                RecordingLikeDto(
                    recordingId = recordingId,
                    profileId = profileId
                )
            )

            true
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
            false
        }
    }

    /**
     * Removes this profile's like on a recording, filtered on both recording_id and profile_id so
     * other profiles' likes stay, and reports true even when no like existed.
     */
    suspend fun unlikeRecording(
        recordingId: String,
        profileId: String,
    ): Boolean {
        return try {
            Log.d("CommunityRepository", "Removendo curtida da gravação $recordingId...")
            SupabaseClientProvider.getInstance().from("recording_likes").delete {
                filter {
                    eq("recording_id", recordingId)
                    eq("profile_id", profileId)
                }
            }
            Log.d("CommunityRepository", "Curtida removida com sucesso")
            true
        } catch (e: Exception) {
            Log.e("CommunityRepository", "Erro ao remover curtida", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "unlike_recording",
                    "recording_id" to recordingId,
                    "profile_id" to profileId,
                ),
            )
            false
        }
    }

    /**
     * Busca gravações curtidas pelo usuário
     */
    private suspend fun getLikedRecordingIds(profileId: String): Set<String> {
        // Loads every recording liked by this profile in one unpaged query; getPublishedRecordings
        // tests each row of its page against the resulting set. Null recording_id values are
        // dropped.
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
     * Returns one flat list of comments on a content item, newest first, each with its author,
     * like count and whether currentUserId liked it. It makes up to three requests: the comments
     * with profiles joined, the like rows for those ids, and the viewer's likes among them, the
     * last skipped when currentUserId is null. A failure in the first request gives an empty list;
     * a failure in a later one only zeroes counts or likes.
     */
    suspend fun getComments(contentId: String, contentType: String, currentUserId: String? = null): List<Comment> {
        return try {
            Log.d("CommunityRepository", "Buscando comentários para $contentType $contentId...")

            val client = SupabaseClientProvider.getInstance()

            // 1. Get Comments with Profiles
            val response = client.from("comments")
                .select(columns = Columns.list(
                    "id", "profile_id", "content_type", "content_id", "parent_id", 
                    "text", "is_edited", "created_at",
                    "profiles(id, display_name, avatar_url, is_verified)"
                )) {
                    filter {
                        eq("content_id", contentId)
                        eq("content_type", contentType)
                        // deleted_at is null
                        exact("deleted_at", null)
                    }
                    // nullsFirst = false puts comments without a created_at after all dated ones.
                    order("created_at", order = Order.DESCENDING, nullsFirst = false)
                }

            val commentsList = response.decodeList<CommentWithProfileDto>()

            Log.d("CommunityRepository", "Encontrados ${commentsList.size} comentários")

            // 2. Get Counts
            val commentIds = commentsList.map { it.id }
            // Counts are computed for exactly the ids on this list; a comment absent from the map
            // had no likes and gets 0 below.
            val countsMap = getCommentLikesCount(commentIds)

            // 3. Get User Likes (if logged in)
            val userLikedIds = if (currentUserId != null) {
                // Bounded by these comment ids, so the viewer's likes on other content are not
                // fetched.
                getLikedCommentIds(currentUserId, commentIds)
            } else {
                emptySet()
            }

            // 4. Map
            commentsList.map { dto ->
                Comment(
                    id = dto.id,
                    author = dto.profile?.let { toCommunityUser(it) } ?: defaultUser(dto.profileId),
                    text = dto.text,
                    likesCount = countsMap[dto.id] ?: 0,
                    isLiked = dto.id in userLikedIds,
                    createdAt = parseTimestamp(dto.createdAt)
                )
            }

        } catch (e: Exception) {
            Log.e("CommunityRepository", "Erro ao buscar comentários", e)
            CrashlyticsHelper.recordException(
                exception = e,
                context = mapOf(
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
        // Returns true once the insert succeeds; the new comment's id is not read back, so showing
        // it means reloading with getComments.
        try {
            val client = SupabaseClientProvider.getInstance()

            // A null parentId is sent as null and makes a top-level comment.
            client.from("comments").insert(
                mapOf(
                    "content_id" to contentId,
                    "content_type" to contentType,
                    "profile_id" to profileId,
                    "text" to text,
                    "parent_id" to parentId
                )
            )

            true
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
            false
        }
    }

    /**
     * Curtir um comentário (a row in comment_likes, whose id the client picks).
     */
    suspend fun likeComment(commentId: String, profileId: String) = withContext(Dispatchers.IO) {
        // The client generates the row id with UUID.randomUUID, so each call sends a new row with
        // a fresh id. No existing-like check is made, so a repeated like is sent as another row,
        // and any error the table raises returns false.
        try {
            SupabaseClientProvider.getInstance().from("comment_likes")
                .insert(CommentLikeDto(UUID.randomUUID().toString(), profileId, commentId))
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao curtir comentário", e)
            CrashlyticsHelper.recordException(e, mapOf("operation" to "like_comment", "comment_id" to commentId, "profile_id" to profileId))
            false
        }
    }

    /**
     * Tira a curtida de um comentário: only this profile's like is removed.
     */
    suspend fun unlikeComment(commentId: String, profileId: String) = withContext(Dispatchers.IO) {
        // Returns true even when no like matched, since a delete of zero rows is not an error.
        try {
            SupabaseClientProvider.getInstance().from("comment_likes").delete {
                filter {
                    eq("comment_id", commentId)
                    eq("profile_id", profileId)
                }
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao remover curtida do comentário", e)
            CrashlyticsHelper.recordException(e, mapOf("operation" to "unlike_comment", "comment_id" to commentId, "profile_id" to profileId))
            false
        }
    }

    suspend fun getPublishedKits(
        limit: Int,
        offset: Int,
        currentUserId: String?
    ): List<FeedItem> {
        // Reads one page of published kits newest first with each author's profile, then one
        // kit_stats query for the page's ids and the viewer's kit likes, and maps them to KIT feed
        // items. Any exception in the page query yields an empty list, and getFeed then builds its
        // page without kits.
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
                        // Kits with a null published_at sort last, after all dated ones.
                        order(column = "published_at", order = Order.DESCENDING, nullsFirst = false)
                        // range is inclusive at both ends, hence the - 1: limit 20 with offset 0
                        // asks for rows 0 to 19, exactly 20 rows.
                        range(offset.toLong(), (offset + limit - 1).toLong())
                    }
                    .decodeList<PublishedKitWithProfileDto>()

                Log.d("CommunityRepository", "Encontrados ${result.size} kits publicados")

                // Buscar stats
                val kitIds = result.map { it.id }
                // getKitsStats returns an empty map at once for an empty page and on failure, so
                // every count below then falls back to 0.
                val statsMap = getKitsStats(kitIds)

                // Buscar likes do usuário atual
                val likedIds = if (currentUserId != null) {
                    // All kits this profile ever liked, not only this page's; membership is
                    // checked per kit below.
                    getLikedKitIds(currentUserId)
                } else {
                    emptySet()
                }

                result.map { kit ->
                    val user = kit.profile?.let { toCommunityUser(it) }
                        ?: defaultUser(kit.profileId)

                    // The same timestamp goes on the kit and on the FeedItem, and getFeed sorts by
                    // the FeedItem's.
                    val timestamp = parseTimestamp(kit.publishedAt)
                    // Null when kit_stats has no row for this kit; each count below then becomes 0
                    // and the rating 0f. downloadsCount is filled from savesCount.
                    val kitStats = statsMap[kit.id]

                    // isSaved is set false here because this query does not read kit_profile;
                    // isKitInLibrary and getSavedKitIds give the library state.
                    FeedItem(
                        id = kit.id,
                        type = FeedItemType.KIT,
                        kit = PublishedKit(
                            id = kit.id,
                            name = kit.name,
                            description = kit.description ?: "",
                            previewImageUrl = kit.coverUrl,
                            author = user,
                            likesCount = kitStats?.likesCount?.toInt() ?: 0,
                            commentsCount = kitStats?.commentsCount?.toInt() ?: 0,
                            downloadsCount = kitStats?.savesCount?.toInt() ?: 0,
                            rating = kitStats?.avgRating?.toFloat() ?: 0f,
                            ratingsCount = kitStats?.ratingsCount?.toInt() ?: 0,
                            isLiked = likedIds.contains(kit.id),
                            isSaved = false,
                            publishedAt = timestamp
                        ),
                        publishedAt = timestamp
                    )
                }
            } catch (e: Exception) {
                // Anything thrown in this block lands here, including a decode error from a row
                // that does not fit PublishedKitWithProfileDto.
                Log.e("CommunityRepository", "Erro ao buscar kits publicados", e)

                CrashlyticsHelper.recordException(
                    exception = e,
                    context = mapOf(
                        "operation" to "fetch_published_kits",
                        "current_user_id" to (currentUserId ?: "null"),
                        "limit" to limit.toString(),
                        "offset" to offset.toString()
                    )
                )
                emptyList()
            }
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
        // Same steps as getPublishedKits with three differences: the profile embed is an inner
        // join, an empty page returns before any stats or likes query, and stats come from
        // post_stats.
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
                    // Inclusive range: the defaults limit 50 and offset 0 ask for rows 0 to 49.
                    range(offset.toLong(), (offset + limit - 1).toLong())
                }
            val posts: List<PublishedPostWithProfileDto> = response.decodeList()

            if (posts.isEmpty()) {
                Log.d(TAG, "Nenhum post publicado encontrado")
                // Leaves only the withContext block, not the function, with the empty list as its
                // result, and skips the stats and likes requests for an empty page.
                return@withContext emptyList()
            }

            val postIds = posts.map { it.id }

            // Buscar estatísticas de todos os posts
            val statsMap = getPostsStats(postIds)

            // Buscar posts curtidos pelo usuário atual
            val likedPostIds = if (currentUserId != null) {
                // Every post this profile liked, checked per post below; with no user every post
                // maps as not liked.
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

                // Posts carry only like and comment counts; a post with no post_stats row shows 0
                // for both.
                val publishedPost = PublishedPost(
                    id = postData.id,
                    text = postData.text,
                    author = profile?.let { toCommunityUser(it) } ?: defaultUser(postData.profileId),
                    likesCount = stats?.likesCount?.toInt() ?: 0,
                    commentsCount = stats?.commentsCount?.toInt() ?: 0,
                    isLiked = isLiked,
                    publishedAt = publishedAt
                )

                FeedItem(
                    id = postData.id,
                    type = FeedItemType.POST,
                    post = publishedPost,
                    publishedAt = publishedAt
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

    suspend fun getPublishedRecordings(
        limit: Int,
        offset: Int,
        currentUserId: String?
    ): List<FeedItem> {
        // Mirrors getPublishedKits for the recordings table: an inclusive range page, a
        // left-joined profile, one recording_stats query and the viewer's recording likes, mapped
        // to RECORDING feed items. kit_id is selected but not put on the model.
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
                        order(column = "published_at", order = Order.DESCENDING, nullsFirst = false)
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

                // Each recording is mapped with its stats entry and liked flag; the author
                // fallback follows the same rule as for kits.
                result.map { recording ->
                    val user = recording.profile?.let { toCommunityUser(it) }
                        ?: defaultUser(recording.profileId)

                    val timestamp = parseTimestamp(recording.publishedAt)
                    val recordingStats = statsMap[recording.id]

                    // A null title, description or audio_url becomes a fixed string, so these
                    // model fields never receive null.
                    FeedItem(
                        id = recording.id,
                        type = FeedItemType.RECORDING,
                        recording = PublishedRecording(
                            id = recording.id,
                            title = recording.title ?: "Sem título",
                            description = recording.description ?: "",
                            audioUrl = recording.audioUrl ?: "",
                            author = user,
                            likesCount = recordingStats?.likesCount?.toInt() ?: 0,
                            commentsCount = recordingStats?.commentsCount?.toInt() ?: 0,
                            playsCount = recordingStats?.playsCount?.toInt() ?: 0,
                            isLiked = likedIds.contains(recording.id),
                            publishedAt = timestamp
                        ),
                        publishedAt = timestamp
                    )
                }
            } catch (e: Exception) {
                Log.e("CommunityRepository", "Erro ao buscar recordings publicadas", e)

                CrashlyticsHelper.recordException(
                    exception = e,
                    context = mapOf(
                        "operation" to "fetch_published_recordings",
                        "current_user_id" to (currentUserId ?: "null"),
                        "limit" to limit.toString(),
                        "offset" to offset.toString()
                    )
                )
                emptyList()
            }
        }
    }

    /**
     * Busca estatísticas de posts em lote
     */
    private suspend fun getPostsStats(postIds: List<String>): Map<String, PostStatsDto> {
        // An empty id list returns at once, so no request goes out with an empty in-list.
        if (postIds.isEmpty()) return emptyMap()

        return try {
            val client = SupabaseClientProvider.getInstance()

            val response = client.from("post_stats")
                .select {
                    filter {
                        // One request for the whole page: isIn becomes a single in-list filter on
                        // post_id.
                        isIn("post_id", postIds)
                    }
                }
            val stats: List<PostStatsDto> = response.decodeList()

            // associateBy keeps the last row for an id if the view returns duplicates; ids with no
            // stats row are simply absent from the map.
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
     * Salva um kit na biblioteca do usuário (insere em kit_profile se ainda não estiver lá).
     */
    suspend fun saveKitToLibrary(kitId: String, profileId: String): Boolean {
        // Returns true both when the kit is newly saved and when it was already there; the
        // existence check is a separate select before the insert.
        return try {
            Log.d("CommunityRepository", "Salvando kit $kitId na biblioteca do usuário $profileId...")
            val supabase = SupabaseClientProvider.getInstance()
            val collection = supabase.from("kit_profile")
            val existing = collection.select(columns = Columns.ALL) {
                filter {
                    eq("kit_id", kitId)
                    eq("profile_id", profileId)
                }
            }.decodeList<Map<String, String>>()

            // An existing row means the kit is already saved; returning true here keeps a second
            // save from adding a duplicate row.
            if (existing.isNotEmpty()) {
                Log.d("CommunityRepository", "Kit já está na biblioteca do usuário")
                return true
            }

            // Inserted as a one-element list, with the DTO built from profileId first and kitId
            // second, the reverse of this method's parameter order.
            supabase.from("kit_profile").insert(listOf(KitProfileInsertDto(profileId, kitId)))
            Log.d("CommunityRepository", "Kit salvo na biblioteca com sucesso")
            true
        } catch (e: Exception) {
            Log.e("CommunityRepository", "Erro ao salvar kit na biblioteca", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "save_kit_to_library",
                    "profile_id" to profileId,
                    "kit_id" to kitId
                )
            )
            false
        }
    }

    /**
     * Remove um kit da biblioteca do usuário (delete de kit_profile).
     */
    suspend fun removeKitFromLibrary(kitId: String, profileId: String): Boolean {
        // Filters on both kit and profile so other profiles' libraries keep the kit; removing a
        // kit that was never saved still returns true.
        return try {
            Log.d("CommunityRepository", "Removendo kit $kitId da biblioteca do usuário $profileId...")
            val supabase = SupabaseClientProvider.getInstance()
            supabase.from("kit_profile").delete {
                filter {
                    eq("kit_id", kitId)
                    eq("profile_id", profileId)
                }
            }
            Log.d("CommunityRepository", "Kit removido da biblioteca com sucesso")
            true
        } catch (e: Exception) {
            Log.e("CommunityRepository", "Erro ao remover kit da biblioteca", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "remove_kit_from_library",
                    "kit_id" to kitId,
                    "profile_id" to profileId
                )
            )
            false
        }
    }

    /**
     * Verifica se um kit está na biblioteca do usuário
     */
    suspend fun isKitInLibrary(kitId: String, profileId: String): Boolean {
        // Any failure returns false, which callers cannot tell apart from a kit that is not saved.
        return try {
            val supabase = SupabaseClientProvider.getInstance()

            val result = supabase.from("kit_profile")
                .select {
                    filter {
                        eq("kit_id", kitId)
                        eq("profile_id", profileId)
                    }
                }
                .decodeList<Map<String, String>>()

            // Only whether a row exists matters; the decoded columns are not read.
            result.isNotEmpty()
        } catch (e: Exception) {
            android.util.Log.e("CommunityRepository", "Erro ao verificar se kit está na biblioteca", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "is_kit_in_library",
                    "profile_id" to profileId,
                    "kit_id" to kitId
                )
            )
            false
        }
    }

    /**
     * Método auxiliar para buscar todos os kit_ids que estão na biblioteca do usuário
     */
    suspend fun getSavedKitIds(profileId: String): Set<String> {
        // Returns the kit ids in this profile's library as a set from one unpaged query; a failure
        // gives an empty set, the same as an empty library.
        return try {
            Log.d("CommunityRepository", "Buscando kits salvos do usuário $profileId...")

            val supabase = SupabaseClientProvider.getInstance()

            val result = supabase.from("kit_profile")
                .select(columns = io.github.jan.supabase.postgrest.query.Columns.list("kit_id")) {
                    filter {
                        eq("profile_id", profileId)
                    }
                }
                .decodeList<Map<String, String>>()

            // mapNotNull drops rows with no kit_id, and toSet merges duplicate rows for the same
            // kit.
            val kitIdsSet = result.mapNotNull { it["kit_id"] }.toSet()

            Log.d("CommunityRepository", "Encontrados ${kitIdsSet.size} kits salvos na biblioteca")
            kitIdsSet
        } catch (e: Exception) {
            Log.e("CommunityRepository", "Erro ao buscar kits salvos", e)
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
        // Skips the request for an empty id list, which getPublishedKits passes whenever its page
        // is empty. The result is keyed by kit id, and a kit missing from kit_stats has no entry.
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
        // Unlike the kit, post and recording variants, this one is bounded by the given comment
        // ids, so it fetches only likes on the comments being shown; an empty list returns without
        // a request.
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
        // Every kit like of this profile in one unpaged query; null kit_id values are dropped and
        // duplicates merged.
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
        // Batch lookup for one page: empty ids return an empty map with no request, and on failure
        // every recording's counts read as 0 in getPublishedRecordings.
        if (recordingIds.isEmpty()) return emptyMap()
        return try {
            val client = SupabaseClientProvider.getInstance()
            val response = client.from("recording_stats")
                .select {
                    filter { isIn("recording_id", recordingIds) }
                }
            val stats: List<RecordingStatsDto> = response.decodeList()
            // Keyed by recording id; a page item with no row in recording_stats is absent and
            // shows 0 plays, likes and comments.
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
        // Counts likes by fetching one row per like for the given comments and tallying them on
        // the device.
        if (commentIds.isEmpty()) return emptyMap()
        return try {
            val client = SupabaseClientProvider.getInstance()
            val response = client.from("comment_likes")
                .select(columns = Columns.list("comment_id")) {
                    filter { isIn("comment_id", commentIds) }
                }
            // Agrupa as curtidas por comentário e conta localmente
            val likes: List<Map<String, String?>> = response.decodeList()
            // Worked example: rows for c1, c1 and c2 give {c1=2, c2=1}. A null comment_id is
            // grouped under the empty string and that group is then filtered out; comments with no
            // likes have no key, and getComments reads them as 0.
            likes.groupBy { it["comment_id"] ?: "" }.mapValues { it.value.size }.filter { it.key.isNotEmpty() }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao buscar comment_likes count", e)
            CrashlyticsHelper.recordException(e, mapOf("operation" to "get_comment_likes_count", "comments_count" to commentIds.size.toString()))
            emptyMap()
        }
    }
}
