/*
 * Connects a premium subscription screen to PremiumRepository. It passes on the repository's
 * premium, plan and billing flows, and keeps its own selected plan and purchase UI state. When the
 * ViewModel is created, two coroutines in viewModelScope start collecting: one picks a default
 * plan once plans arrive, and the other turns repository purchase-success events into Success.
 * Purchases and restores write Error, Loading, Success or Idle into that same state, and the UI
 * clears it with resetPurchaseState.
 */
package com.belnonia.instrument.features.premium

import android.app.Activity
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val TAG = "PremiumViewModel"

class PremiumViewModel(
    private val premiumRepository: PremiumRepository
) : ViewModel() {

    /**
     * Purchase, restore and the success-event collector all write this one state, so the most
     * recent write replaces any earlier result until reset.
     */
    private val _purchaseUiState = MutableStateFlow<PurchaseUiState>(PurchaseUiState.Idle)
    val purchaseUiState: StateFlow<PurchaseUiState> = _purchaseUiState.asStateFlow()

    private val _selectedPlan = MutableStateFlow<SubscriptionPlan?>(null)
    val selectedPlan: StateFlow<SubscriptionPlan?> = _selectedPlan.asStateFlow()

    // Expose config plan IDs
    val monthlyBasePlanId: String? = premiumRepository.subscriptionConfig?.monthlyBasePlanId
    /**
     * Both IDs are read once at construction. If the config is null they stay null, so the monthly
     * lookup below never matches and the first plan wins.
     */
    val yearlyBasePlanId: String? = premiumRepository.subscriptionConfig?.yearlyBasePlanId

    // Expose premium state from repository
    val premiumState: StateFlow<PremiumState> = premiumRepository.premiumState
    val subscriptionPlans: StateFlow<List<SubscriptionPlan>> = premiumRepository.subscriptionPlans
    val billingState: StateFlow<BillingState> = premiumRepository.billingState

    init {
        Log.d(TAG, "ViewModel initialized, starting to observe subscription plans")

        // Auto-select plan when plans are loaded
        viewModelScope.launch {
            subscriptionPlans.collect { plans ->
                Log.d(TAG, "Subscription plans collected: ${plans.size} plans")
                // Only an empty selection gets filled, so a choice made through selectPlan
                // survives later plan updates. For example, with plans [yearly, monthly] the
                // monthly ID picks monthly, and without a match yearly is picked.
                if (plans.isNotEmpty() && _selectedPlan.value == null) {
                    _selectedPlan.value = plans.find { it.basePlanId == monthlyBasePlanId }
                        ?: plans.first()
                    Log.d(TAG, "Selected plan: ${_selectedPlan.value?.basePlanId} - ${_selectedPlan.value?.formattedPrice}")
                }
            }
        }

        viewModelScope.launch {
            // A purchase reaches Success only through this event, because purchaseSelectedPlan
            // never sets it itself.
            premiumRepository.purchaseSuccessEvent.collect {
                Log.d(TAG, "Purchase success event received from Repository")
                _purchaseUiState.value = PurchaseUiState.Success
            }
        }
    }

    fun initializeBilling() {
        premiumRepository.initializeBilling()
    }

    fun purchaseSelectedPlan(activity: Activity) {
        val plan = _selectedPlan.value
        if (plan == null) {
            _purchaseUiState.value = PurchaseUiState.Error("No plan selected")
            return
        }

        // True only means the flow started, and the state stays unchanged until the success event
        // arrives.
        val success = premiumRepository.launchPurchaseFlow(activity, plan)
        if (!success) {
            _purchaseUiState.value = PurchaseUiState.Error("Failed to launch purchase flow")
        }
    }

    fun resetPurchaseState() {
        _purchaseUiState.value = PurchaseUiState.Idle
    }

    fun restorePurchases() {
        viewModelScope.launch {
            _purchaseUiState.value = PurchaseUiState.Loading
            try {
                val wasRestored = premiumRepository.restorePurchases()
                // A false result means nothing was restored, which is not treated as an error.
                if (wasRestored) {
                    _purchaseUiState.value = PurchaseUiState.Success
                } else {
                    _purchaseUiState.value = PurchaseUiState.Idle
                }
            } catch (e: Exception) {
                _purchaseUiState.value = PurchaseUiState.Error(
                    e.message ?: "Failed to restore purchases"
                )
            }
        }
    }

    /**
     * The plan is not checked against subscriptionPlans.
     */
    fun selectPlan(plan: SubscriptionPlan) {
        _selectedPlan.value = plan
    }
}
