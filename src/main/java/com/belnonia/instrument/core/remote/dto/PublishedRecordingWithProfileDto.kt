/*
 * Carries one published recording decoded by kotlinx.serialization, with the author's profile
 * nested under "profiles".
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and profile_id must be present; any other missing field decodes to null.
 */
@Serializable
data class PublishedRecordingWithProfileDto(
    val id: String,
    val title: String? = null,
    val description: String? = null,
    @SerialName("kit_id") val kitId: String? = null,
    @SerialName("profile_id") val profileId: String,
    @SerialName("published_at") val publishedAt: String? = null,
    @SerialName("profiles") val profile: ProfileDto? = null,
    @SerialName("audio_url") val audioUrl: String? = null,
)
