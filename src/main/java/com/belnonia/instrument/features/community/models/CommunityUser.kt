package com.belnonia.instrument.features.community.models

/**
 * Represents a user in the community.
 */
data class CommunityUser(
    val id: String,
    val displayName: String,
    val avatarUrl: String? = null,
    val isVerified: Boolean = false
)
