/*
 * Serializable pad record with id, name and profile id, plus nullable image and sound URLs.
 */
package com.belnonia.instrument.features.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three fields are serialized under snake_case keys.
 */
@Serializable
data class PadUpsertDto(
    val id: String,
    val name: String,
    @SerialName("image_url") val imageUrl: String?,
    @SerialName("sound_url") val soundUrl: String?,
    @SerialName("profile_id") val profileId: String
)
