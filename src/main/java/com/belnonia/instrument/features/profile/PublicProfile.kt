package com.belnonia.instrument.features.profile

import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedRecording

/**
 * Public-facing profile data (read-only).
 * Distinct from the private `User` model used for authentication.
 */
data class PublicProfile(
    val user: User,
    val socialLinks: Map<String, String> = emptyMap(),
    val followersCount: Int = 0,
    val followingCount: Int = 0,
    val publishedKits: List<PublishedKit> = emptyList(),
    val publishedRecordings: List<PublishedRecording> = emptyList(),
    val isFollowing: Boolean = false,
)
