/*
 * Decodes one published recording with kotlinx.serialization; only id is required, and JSON key
 * published_at maps to publishedAt.
 */
package com.belnonia.instrument.features.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RecordingPublishedDto(
    val id: String,
    val title: String? = null,
    val description: String? = null,
    @SerialName("published_at") val publishedAt: String? = null,
)
