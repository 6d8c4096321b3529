/*
 * Plain value holder for a kit's name, description, image URLs, profileId, publish flag and
 * priority.
 */
package com.belnonia.instrument.features.play

data class KitMetadata(
    val name: String,
    val description: String? = null,
    val coverUrl: String? = null,
    val backgroundUrl: String? = null,
    val profileId: String? = null,
    val isPublished: Boolean = false,
    val priority: Int? = null
)
