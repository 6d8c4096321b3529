/*
 * Holds a kit's name, priority, pad list and image sources for display.
 */
package com.belnonia.instrument.features.play

// Kit display data
data class KitData(
    val id: String,
    val name: String,
    val coverUrl: String? = null,
    val localCoverPath: String? = null,
    val backgroundUrl: String?,
    val localBackgroundPath: String? = null,
    val priority: Int? = null,
    val pads: List<KitPadDisplay>
) {
    /**
     * The local path wins over the remote URL; the result is null only if both are null.
     */
    val effectiveBackgroundUrl: String? get() = localBackgroundPath ?: backgroundUrl
    val effectiveCoverUrl: String? get() = localCoverPath ?: coverUrl
}
