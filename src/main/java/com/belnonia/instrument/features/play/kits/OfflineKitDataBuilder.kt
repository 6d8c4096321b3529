package com.belnonia.instrument.features.play.kits

import com.belnonia.instrument.features.create.KitType
import com.belnonia.instrument.features.create.PadDownloadManager

/** Helper to build OfflineKitData from kit fields + downloaded files */
object OfflineKitDataBuilder {

    /**
     * Construye OfflineKitData con los pads indicados; la descarga cuenta como completa
     * solo si hay pads y todos tienen sonido.
     */
    fun build(
        kitId: String,
        kitType: KitType,
        name: String,
        description: String? = null,
        coverUrl: String? = null,
        backgroundUrl: String? = null,
        profileId: String? = null,
        isPublished: Boolean = false,
        pads: List<OfflinePadData> = emptyList()
    ): OfflineKitData {
        // Download counts as complete only when there is at least one pad and every pad has a
        // sound. An empty list gives false. The timestamp is the build time, and local cover and
        // background paths start out null.
        return OfflineKitData(
            kitId = kitId,
            kitType = kitType,
            isAvailableOffline = pads.isNotEmpty() && pads.all { it.hasSound },
            lastVerifiedAt = System.currentTimeMillis(),
            name = name,
            description = description,
            coverUrl = coverUrl,
            localCoverPath = null,
            backgroundUrl = backgroundUrl,
            localBackgroundPath = null,
            profileId = profileId,
            isPublished = isPublished,
            pads = pads
        )
    }

    /**
     * Build OfflinePadData with the local file paths known to the PadDownloadManager.
     */
    fun buildPad(
        padId: String,
        name: String,
        posX: Double,
        posY: Double,
        width: Double = 100.0,
        rotation: Double = 0.0,
        sortOrder: Int = 0,
        padDownloadManager: PadDownloadManager
    ): OfflinePadData {
        // A pad path stays null when the manager returns no file for that padId. A null sound path
        // makes the whole kit incomplete.
        return OfflinePadData(
            padId = padId,
            name = name,
            posX = posX,
            posY = posY,
            width = width,
            rotation = rotation,
            sortOrder = sortOrder,
            localImagePath = padDownloadManager.getPadImageFile(padId)?.absolutePath,
            localSoundPath = padDownloadManager.getPadSoundFile(padId)?.absolutePath
        )
    }
}
