/*
 * Describes one kit for insertion, tying it to a profile by id.
 */
package com.belnonia.instrument.features.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KitInsertDto(
    val id: String,
    @SerialName("profile_id")
    val profileId: String,
    val name: String,
    val description: String,
    val instrument: String,
    @SerialName("is_default")
    val isDefault: Boolean,
)
