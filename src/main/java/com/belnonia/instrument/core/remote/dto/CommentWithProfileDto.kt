package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of comments with its author's profile embedded as "profiles" (CommunityRepository.getComments). */
@Serializable
data class CommentWithProfileDto(
    val id: String,
    @SerialName("profile_id") val profileId: String,
    val text: String,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("profiles") val profile: ProfileDto? = null,
)
