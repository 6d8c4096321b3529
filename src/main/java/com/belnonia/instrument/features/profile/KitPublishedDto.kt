/*
 * Serializable JSON shape of one published kit; id and name must be present, and the other three
 * keys decode to null when absent.
 */
package com.belnonia.instrument.features.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class KitPublishedDto(
    @SerialName("id") val id: String,
    @SerialName("name") val name: String,
    @SerialName("description") val description: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("published_at") val publishedAt: String? = null,
)
