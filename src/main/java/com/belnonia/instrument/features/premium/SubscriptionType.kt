/*
 * Which kind of subscription is held: none, monthly or annual.
 */
package com.belnonia.instrument.features.premium

enum class SubscriptionType {
    NONE,
    MONTHLY,
    ANNUAL
}
