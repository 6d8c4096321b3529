package com.belnonia.instrument.features.play.kits

import com.belnonia.instrument.features.play.Kit

fun OfflineKitData.toKit(): Kit {
    // A null description becomes an empty string, and profileId is passed as profileName.
    return Kit(
        id = kitId,
        name = name,
        description = description ?: "",
        coverImage = coverUrl,
        localCoverPath = localCoverPath,
        profileName = profileId,
        isPublished = isPublished,
        isPremium = isPremium,
        needUserTask = needUserTask,
        priority = priority
    )
}
