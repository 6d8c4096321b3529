/*
 * One purchasable subscription option, holding its price both as display text and as a micros
 * amount with currency code.
 */
package com.belnonia.instrument.features.premium

data class SubscriptionPlan(
    val productId: String,
    val basePlanId: String,
    val formattedPrice: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val billingPeriod: String,
    val offerToken: String
)
