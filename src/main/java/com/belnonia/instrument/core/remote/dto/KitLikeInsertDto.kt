/*
 * Insert payload for a like, carrying only the profile and kit ids and leaving out KitLikeDto's id
 * and created_at.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KitLikeInsertDto(
    @SerialName("profile_id") val profileId: String,
    @SerialName("kit_id") val kitId: String
)
