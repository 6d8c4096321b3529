package com.belnonia.instrument.features.play

import kotlinx.serialization.Serializable

@Serializable
data class Kit(
    val id: String,
    val name: String,
    val description: String,
    val coverUrl: String? = null,
    val localCoverPath: String? = null,
    val profileId: String? = null,
    val isPublished: Boolean = false,
    val isPremium: Boolean = false,
    val needUserTask: Boolean = false,
    val priority: Int? = null
) {
    /**
     * The local file wins over the remote URL.
     */
    val effectiveCoverUrl: String? get() = localCoverPath ?: coverUrl
    
    /**
     * Check if this kit is a community kit (created by another user)
     */
    fun isCommunityKit(currentUserId: String): Boolean {
        // A kit with no profileId is never counted as a community kit, whoever the current user
        // is.
        return profileId != null && profileId != currentUserId
    }
    
    /**
     * Check if this kit belongs to the current user
     */
    fun isOwnedBy(userId: String): Boolean {
        // A null profileId never matches, so such kits are owned by no one.
        return profileId == userId
    }
}
