/*
 * A profile search hit; avatar and bio default to null, follower count to zero, verified to false.
 */
package com.belnonia.instrument.features.profile

data class ProfileSearchResult(
    val id: String,
    val displayName: String,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val isVerified: Boolean = false,
    val followersCount: Int = 0,
)
