package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Insert payload for a like by a profile on a post.

@Serializable
data class PostLikeInsertDto(
    @SerialName("profile_id") val profileId: String,
    @SerialName("post_id") val postId: String
)
