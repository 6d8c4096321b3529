package com.belnonia.instrument.features.premium

/**
 * Represents the state of premium access.
 */
data class PremiumState(
    val isPremium: Boolean = false,
    val subscriptionType: SubscriptionType = SubscriptionType.NONE,
    val isLoading: Boolean = true
)
