package com.belnonia.instrument.features.community

import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.remote.dto.CommentWithProfileDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.community.models.Comment
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

/**
 * Returns visible comments, newest first, each with its like count and whether the current user
 * liked it. Any failure yields an empty list.
 */
internal suspend fun CommunityRepository.getCommentsBody(
    contentType: String,
    contentId: String,
    currentUserId: String?
): List<Comment> {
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
                    // Only comments on this exact item, and rows with deleted_at set are left out.
                    filter {
                        eq("content_id", contentId)
                        eq("content_type", contentType)
                        // deleted_at is null
                        exact("deleted_at", null)
                    }
                    // Newest first, with comments that lack created_at placed last.
                    order("created_at", order = Order.DESCENDING, nullsFirst = false)
                }
            
            val commentsList = response.decodeList<CommentWithProfileDto>()
            
            Log.d("CommunityRepository", "Encontrados ${commentsList.size} comentários")
            
            // 2. Get Counts
            val commentIds = commentsList.map { it.id }
            // Comments missing from this map get a like count of 0.
            val countsMap = getCommentLikesCount(commentIds)
            
            // 3. Get User Likes (if logged in)
            val userLikedIds = if (currentUserId != null) {
                // Signed-out users skip this lookup, so no comment shows as liked.
                getLikedCommentIds(currentUserId, commentIds)
            } else {
                emptySet()
            }
            
            // 4. Map
            commentsList.map { dto ->
                Comment(
                    id = dto.id,
                    user = dto.profile?.let { toCommunityUser(it) } ?: defaultUser(dto.profileId),
                    text = dto.text,
                    likeCount = countsMap[dto.id] ?: 0,
                    isLiked = dto.id in userLikedIds,
                    timestamp = parseTimestamp(dto.createdAt)
                )
            }
            
        } catch (e: Exception) {
            Log.e("CommunityRepository", "Erro ao buscar comentários", e)
            // A signed-out user is reported with the literal string "null" as user_id.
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
