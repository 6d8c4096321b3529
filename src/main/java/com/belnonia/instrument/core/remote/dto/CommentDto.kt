/*
 * Serializable comment record whose snake_case JSON keys map to camelCase properties through
 * SerialName. Only id, profileId, contentType, contentId and text have no defaults. The timestamps
 * stay nullable raw strings, and isEdited falls back to false when its key is missing.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentDto(
    val id: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("content_type") val contentType: String,
    @SerialName("content_id") val contentId: String,
    @SerialName("parent_id") val parentId: String? = null,
    val text: String,
    @SerialName("is_edited") val isEdited: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("deleted_at") val deletedAt: String? = null,
)
