/*
 * Holds a purchase-success flag as LiveData that observers can only read: markPurchaseSuccess sets
 * it to true and reset sets it to false. Both assign value, so they must be called on the main
 * thread.
 */
package com.belnonia.percussao.activities

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SubscriptionViewModel : ViewModel() {
    private val _purchaseSuccess = MutableLiveData<Boolean>()
    val purchaseSuccess: LiveData<Boolean> = _purchaseSuccess

    fun markPurchaseSuccess() {
        _purchaseSuccess.value = true
    }

    fun reset() {
        _purchaseSuccess.value = false
    }
}
