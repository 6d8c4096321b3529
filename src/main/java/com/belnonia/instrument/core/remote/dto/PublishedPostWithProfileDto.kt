/*
 * Carries one published post decoded by kotlinx.serialization, with the author's profile nested
 * under "profiles".
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing publish time or profile decodes to null.
 */
@Serializable
data class PublishedPostWithProfileDto(
    val id: String,
    val text: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("published_at") val publishedAt: String? = null,
    @SerialName("profiles") val profile: ProfileDto? = null,
)
