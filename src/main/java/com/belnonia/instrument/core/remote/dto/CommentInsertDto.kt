/*
 * Serializable payload for inserting a comment, mapping properties to snake_case JSON keys.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * parentId defaults to null, so callers may leave it out; text keeps its own name as key.
 */
@Serializable
data class CommentInsertDto(
    @SerialName("profile_id")  val profileId: String,
    @SerialName("content_type") val contentType: String,
    @SerialName("content_id")  val contentId: String,
    val text: String,
    @SerialName("parent_id")   val parentId: String? = null
)
