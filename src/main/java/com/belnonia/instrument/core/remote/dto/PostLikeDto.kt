/*
 * Serializable record of one profile liking one post, with snake_case JSON keys; createdAt
 * defaults to null, so it may be missing.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostLikeDto(
    val id: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("post_id") val postId: String,
    @SerialName("created_at") val createdAt: String? = null,
)
