/*
 * Like record tying a profile to a kit; the created_at key may be absent, and it then decodes to
 * null.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KitLikeDto(
    val id: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("kit_id") val kitId: String,
    @SerialName("created_at") val createdAt: String? = null
)
