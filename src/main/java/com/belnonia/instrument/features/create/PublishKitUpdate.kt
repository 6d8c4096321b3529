/*
 * Private serializable payload holding a kit name, description, published flag and published-at
 * time.
 */
package com.belnonia.instrument.features.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * publishedAt is a plain String, so this class does not check its format.
 */
@Serializable
private data class PublishKitUpdate(
    val name: String,
    val description: String,
    @SerialName("is_published") val isPublished: Boolean,
    @SerialName("published_at") val publishedAt: String
)
