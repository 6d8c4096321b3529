package com.belnonia.instrument.features.profile

/**
 * Outcome of a follow or unfollow on the public profile, shown once as a snackbar.
 */
sealed class FollowResult {
    data class Success(val isNowFollowing: Boolean, val userName: String) : FollowResult()
    data class Error(val message: String) : FollowResult()
}
