package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the recordings table; audio_data holds the recording project as JSON. */
@Serializable
data class RecordingDto(
    val id: String,
    @SerialName("profile_id") val profileId: String,
    val instrument: Instrument,
    @SerialName("kit_id") val kitId: String? = null,
    val title: String? = null,
    val description: String? = null,
    @SerialName("audio_data") val audioData: String? = null,
    @SerialName("is_published") val isPublished: Boolean = false,
    @SerialName("published_at") val publishedAt: String? = null,
    @SerialName("audio_url") val audioUrl: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
