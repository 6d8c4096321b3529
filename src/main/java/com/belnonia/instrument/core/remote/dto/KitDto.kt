package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of the kits table. Only id and name are required; the others may be left out of a
 * select.
 */
@Serializable
data class KitDto(
    val id: String,
    val name: String,
    val description: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("background_url") val backgroundUrl: String? = null,
    @SerialName("profile_id") val profileId: String? = null,
    val instrument: Instrument? = null,
    @SerialName("is_published") val isPublished: Boolean = false,
    @SerialName("is_premium") val isPremium: Boolean = false,
    @SerialName("need_user_task") val needUserTask: Boolean = false,
    val priority: Int? = null,
)
