/*
 * Payload for inserting a post; if the caller omits them, isPublished defaults to true and
 * publishedAt to null.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostInsertDto(
    @SerialName("profile_id") val profileId: String,
    val text: String,
    @SerialName("is_published") val isPublished: Boolean = true,
    @SerialName("published_at") val publishedAt: String? = null,
)
