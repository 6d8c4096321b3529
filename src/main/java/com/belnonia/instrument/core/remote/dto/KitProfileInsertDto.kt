/*
 * Serializes a profile id and a kit id under the keys profile_id and kit_id.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so both must be present when decoding.
 */
@Serializable
data class KitProfileInsertDto(
    @SerialName("profile_id") val profileId: String,
    @SerialName("kit_id")     val kitId:     String
)
