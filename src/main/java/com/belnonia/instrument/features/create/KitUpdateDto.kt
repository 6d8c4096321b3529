/*
 * Serializable payload of editable kit fields, mapping profile, default flag and image URLs to
 * snake_case keys.
 */
package com.belnonia.instrument.features.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Cover and background URLs default to null, so callers may leave them out.
 */
@Serializable
data class KitUpdateDto(
    val name: String,
    val description: String,
    @SerialName("profile_id")
    val profileId: String,
    val instrument: String,
    @SerialName("is_default")
    val isDefault: Boolean,
    @SerialName("cover_url")
    val coverUrl: String? = null,
    @SerialName("background_url")
    val backgroundUrl: String? = null
)
