/*
 * Holds a serializable record of a kit stored for offline play, including its pads and local image
 * paths, and converts it into the Kit model used elsewhere.
 */
package com.belnonia.instrument.features.play.kits

import com.belnonia.instrument.features.create.KitType
import kotlinx.serialization.Serializable
import com.belnonia.instrument.features.play.Kit

/**
 * Only kitId, kitType, isAvailableOffline, lastVerifiedAt and name lack defaults, so decoding
 * fails without them while the other fields fall back to their defaults.
 */
@Serializable
data class OfflineKitData(
    // Kit properties
    val kitId: String,
    val kitType: KitType,
    val isAvailableOffline: Boolean,
    val lastVerifiedAt: Long,

    val name: String,
    val description: String? = null,
    val coverUrl: String? = null,

    /**
     * Local path for Cover
     */
    val localCoverPath: String? = null,

    val backgroundUrl: String? = null,

    /**
     * Local path for Cover Background
     */
    val localBackgroundPath: String? = null,

    val profileId: String? = null,
    val isPublished: Boolean = false,
    val isPremium: Boolean = false,
    val needUserTask: Boolean = false,
    val priority: Int? = null,

    // Pads
    val pads: List<OfflinePadData> = emptyList()
)

/**
 * Copies the shared fields; kitType, offline status, background fields and pads are dropped, and a
 * null description becomes an empty string.
 */
fun OfflineKitData.toKit(): Kit {
    return Kit(
        id = kitId,
        name = name,
        description = description ?: "",
        coverUrl = coverUrl,
        localCoverPath = localCoverPath,
        profileId = profileId,
        isPublished = isPublished,
        isPremium = isPremium,
        needUserTask = needUserTask,
        priority = priority
    )
}
