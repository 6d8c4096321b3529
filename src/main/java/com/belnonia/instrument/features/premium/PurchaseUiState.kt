/*
 * Screen states for purchase and restore, where Error carries the message to display.
 */
package com.belnonia.instrument.features.premium

sealed class PurchaseUiState {
    object Idle : PurchaseUiState()
    object Loading : PurchaseUiState()
    object Success : PurchaseUiState()
    data class Error(val message: String) : PurchaseUiState()
}
