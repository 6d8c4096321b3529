/*
 * Serializable record pairing a kit id with its published flag and an optional profile id, using
 * snake_case keys.
 */
package com.belnonia.instrument.features.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class KitPublicationInfo(
    val id: String,
    @SerialName(value = "is_published")
    val isPublished: Boolean,
    @SerialName(value = "profile_id")
    val profileId: String?,
)
