package com.belnonia.instrument.features.play.kits

import kotlinx.serialization.Serializable

/**
 * Offline data model for a single pad.
 * Stores local file paths after download.
 */
@Serializable
data class OfflinePadData(
    val padId: String,
    val name: String,
    val posX: Double,
    val posY: Double,
    val width: Double = 100.0,
    val rotation: Double = 0.0,
    val sortOrder: Int = 0,
    val localImagePath: String? = null,
    val localSoundPath: String? = null
) {
    /**
     * An empty path counts as missing, the same as null.
     */
    val hasSound: Boolean
        get() = !localSoundPath.isNullOrEmpty()

    val hasImage: Boolean
        get() = !localImagePath.isNullOrEmpty()

    /**
     * The image is not required, so a pad without an image still counts as complete.
     */
    val hasAllAssets: Boolean
        get() = hasSound
}
