package com.belnonia.instrument.features.profile

import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedRecording

// ============================================================================
// MODELOS DE DADOS
// ============================================================================

data class OwnProfileStats(
    /** The profiles row's name, bio and avatar; null until loaded. */
    val user: User? = null,
    val socialLinks: Map<String, String> = emptyMap(),
    val followersCount: Int = 0,
    val followingCount: Int = 0,
    val publishedKits: List<PublishedKit> = emptyList(),
    val publishedRecordings: List<PublishedRecording> = emptyList(),
)
