package com.belnonia.instrument.core.config

/**
 * Configurações de assinatura para Google Play Billing.
 */
data class SubscriptionConfig(
    val productId: String,
    val monthlyBasePlanId: String,
    val yearlyBasePlanId: String
)
