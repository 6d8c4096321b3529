package com.belnonia.instrument.features.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of the profile_follower_stats view. The counts default to 0, so a select of profile_id and
 * followers_count alone still decodes.
 */
@Serializable
data class ProfileFollowerStatsDto(
    @SerialName("profile_id") val profileId: String,
    @SerialName("followers_count") val followersCount: Long = 0,
    @SerialName("following_count") val followingCount: Long = 0,
)
