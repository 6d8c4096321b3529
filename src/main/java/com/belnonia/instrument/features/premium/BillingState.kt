/*
 * Connection states of billing; only Error carries data, a message describing the failure.
 */
package com.belnonia.instrument.features.premium

sealed class BillingState {
    object Connecting : BillingState()
    object Connected : BillingState()
    object Disconnected : BillingState()
    data class Error(val message: String) : BillingState()
}
