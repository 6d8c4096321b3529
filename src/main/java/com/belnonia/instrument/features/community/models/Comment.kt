/*
 * Holds one comment's author, text, like state and creation time in milliseconds.
 */
package com.belnonia.instrument.features.community.models

data class Comment(
    val id: String,
    val author: CommunityUser,
    val text: String,
    val likesCount: Int = 0,
    val isLiked: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
