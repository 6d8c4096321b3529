package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A published row of kits with its author's profile embedded as "profiles" (CommunityRepository.getPublishedKits). */
@Serializable
data class PublishedKitWithProfileDto(
    val id: String,
    val name: String,
    val description: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("profile_id") val profileId: String? = null,
    @SerialName("published_at") val publishedAt: String? = null,
    @SerialName("profiles") val profile: ProfileDto? = null,
)
