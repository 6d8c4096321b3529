/*
 * Serializable record of a profile liking a comment, with snake_case JSON keys.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * createdAt defaults to null, so decoding succeeds when that key is absent.
 */
@Serializable
data class CommentLikeDto(
    val id: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("comment_id") val commentId: String,
    @SerialName("created_at") val createdAt: String? = null
)
