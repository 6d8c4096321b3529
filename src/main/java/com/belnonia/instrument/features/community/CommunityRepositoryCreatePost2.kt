package com.belnonia.instrument.features.community

import android.util.Log
import com.belnonia.instrument.core.remote.dto.PostInsertDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import java.time.Instant

/**
 * Returns the new post's id, or null if anything fails; every exception is logged and swallowed
 * here.
 */
internal suspend fun communityRepositoryCreatePost2(profileId: String, text: String): String? {
    return try {
        Log.d("CommunityRepository", "Criando novo post...")
        
        val client = SupabaseClientProvider.getInstance()
        
        // Get current timestamp
        val now = Instant.now().toString()
        
        // Create post object
        val postData = PostInsertDto(
            profileId = profileId,
            text = text,
            isPublic = true,
            publishedAt = now
        )
        
        // Insert into posts table and return the created post's ID
        // Select only 'id' field since we just need the post ID
        val response = client.from("posts")
            .insert(listOf(postData)) {
                // Asking for "id" makes the insert send back the created row, which the id is read
                // from.
                select(Columns.list("id"))
            }
        
        // Parse the response to get the post id from the first returned row
        val postResponse = response.decodeList<Map<String, String>>().first()
        // first() throws on an empty result, which the catch turns into null; a row without "id"
        // also gives null.
        val postId = postResponse["id"]
        
        Log.d("CommunityRepository", "Post criado com sucesso: $postId")
        
        postId
        
    } catch (e: Exception) {
        Log.e("CommunityRepository", "Erro ao criar post", e)
        null
    }
}
