/*
 * Two purchase outcomes: a new purchase succeeded, or the item was already owned.
 */
package com.belnonia.instrument.features.premium

sealed class PurchaseEvent {
    object Success : PurchaseEvent()
    object AlreadyOwned : PurchaseEvent()
}
