package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO for tags from the remote database
 */
@Serializable
data class TagDto(
    val id: String,
    val name: String,
    val emoji: String? = null,
    val category: String? = null,
    @SerialName("created_at") val createdAt: String? = null
)
