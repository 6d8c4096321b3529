/*
 * Holds the local file paths that a kit's image download produced.
 */
package com.belnonia.instrument.features.create

/**
 * A path is null when its URL was null or its download failed.
 */
data class KitImagesResult(
    val localCoverPath: String? = null,
    val localBackgroundPath: String? = null
)
