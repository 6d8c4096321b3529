/*
 * Keeps the app's premium status as a StateFlow backed by a billing manager that is built only
 * when a subscription config exists. initializeAndCheckPremiumStatus first calls
 * initializeBilling, which creates the manager, starts its connection and launches two collectors.
 * One collector mirrors the manager's plans into subscriptionPlans; the other turns Success or
 * AlreadyOwned purchase events into a status recheck followed by a purchaseSuccessEvent. Every
 * status change passes through updatePremiumState, which also switches the application's app-open
 * ads. cleanup ends the connection and clears the manager, so a later initializeBilling builds a
 * new one.
 */
package com.belnonia.instrument.features.premium

import android.app.Activity
import android.content.Context
import android.util.Log
import com.belnonia.instrument.core.MyApplication
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.config.SubscriptionConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

private const val TAG = "PremiumRepository"

/**
 * Single source of truth for premium subscription state.
 *
 * Wraps PremiumBillingManager, created from the configured subscription
 * settings, and exposes the premium state as reactive flows.
 */
class PremiumRepository(
    private val context: Context,
    private val config: InstrumentConfig
) {
    /**
     * Null until initializeBilling builds it from a non-null config, and null again after cleanup.
     */
    private var billingManager: PremiumBillingManager? = null

    /**
     * SupervisorJob keeps a failing collector from cancelling the other one, and Dispatchers.Main
     * runs both collectors on the main thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The starting state has isLoading = true. Every update sets isLoading = false, so it stays true
     * only until the first status result arrives.
     */
    private val _premiumState = MutableStateFlow(
        PremiumState(isLoading = true)
    )
    private val _subscriptionPlans = MutableStateFlow<List<SubscriptionPlan>>(emptyList())
    /**
     * With no replay, a purchase event emitted while nothing is collecting is lost, so a screen
     * must be collecting when the purchase completes.
     */
    private val _purchaseSuccessEvent = MutableSharedFlow<Unit>(replay = 0)
    val purchaseSuccessEvent: SharedFlow<Unit> = _purchaseSuccessEvent.asSharedFlow()

    val premiumState: StateFlow<PremiumState> = _premiumState.asStateFlow()

    /**
     * Built once here, so isPremium() hands out one shared flow object.
     */
    private val isPremiumFlow: Flow<Boolean> = premiumState.map { it.isPremium }

    /** The same flow on every call, so a composable collecting it keeps its collector across recompositions. */
    fun isPremium(): Flow<Boolean> = isPremiumFlow

    val subscriptionPlans: StateFlow<List<SubscriptionPlan>> = _subscriptionPlans.asStateFlow()

    /**
     * With no manager, each read returns a new flow that stays Disconnected forever, so anything
     * collected from it never sees a later connection.
     */
    val billingState: StateFlow<BillingState>
        get() = billingManager?.billingState ?: MutableStateFlow(BillingState.Disconnected)

    val subscriptionConfig: SubscriptionConfig?
        get() = config.subscriptionConfig

    private suspend fun checkPremiumStatusInternal() {
        Log.d("PremiumRepository", "Checking premium status with billing manager")

        // A missing manager counts as no active purchase.
        val hasActivePurchase = billingManager?.checkActivePurchases() ?: false

        if (hasActivePurchase) {
            Log.d("PremiumRepository", "Active purchase found, updating premium state to true")
            // Any active purchase is recorded as MONTHLY, whichever plan was bought.
            updatePremiumState(isPremium = true, type = SubscriptionType.MONTHLY)
        } else {
            Log.d("PremiumRepository", "No active purchase found, updating premium state to false")
            updatePremiumState(isPremium = false, type = SubscriptionType.NONE)
        }
    }

    /**
     * The one place that writes _premiumState, so isLoading becomes false on the first status
     * result and stays false afterwards.
     */
    private fun updatePremiumState(isPremium: Boolean, type: SubscriptionType) {
        val newState = PremiumState(isPremium = isPremium, subscriptionType = type, isLoading = false)
        _premiumState.value = newState
        // Premium users get no App Open ads, also when returning from the background.
        (context.applicationContext as? MyApplication)?.appOpenAdsEnabled = !isPremium

        Log.d("PremiumRepository", "Premium state updated: isPremium=$isPremium, type=$type")
    }

    /**
     * Returns true only when billing connected and the purchase check ran; timeout, Error or a
     * missing config return false and leave the user non-premium.
     */
    suspend fun initializeAndCheckPremiumStatus(timeoutMs: Long = 5000L): Boolean {
        Log.d("PremiumRepository", "initializeAndCheckPremiumStatus: Starting initialization...")
        
        initializeBilling()

        // Wait until billing either connects or fails, or give up after the timeout
        val connectionResult = withTimeoutOrNull(timeoutMs) {
            // When there is no config, this reads the permanently Disconnected flow, so the call
            // waits the full timeout (5000 ms by default) and then returns false.
            billingState.first { state ->
                state is BillingState.Connected || state is BillingState.Error
            }
        }

        // A null result means the timeout expired before billing reached Connected or Error.
        if (connectionResult == null || connectionResult is BillingState.Error) {
            Log.w("PremiumRepository", "initializeAndCheckPremiumStatus: Billing connection failed or timeout")
            updatePremiumState(isPremium = false, type = SubscriptionType.NONE)
            return false
        }

        Log.d("PremiumRepository", "initializeAndCheckPremiumStatus: Billing connected, checking purchases...")
        checkPremiumStatusInternal()
        
        Log.d("PremiumRepository", "initializeAndCheckPremiumStatus: Done. isPremium=${_premiumState.value.isPremium}")
        return true
    }

    suspend fun checkPremiumStatus() {
        checkPremiumStatusInternal()
    }

    fun cleanup() {
        billingManager?.endConnection()
        billingManager = null
    }

    fun initializeBilling() {
        val subscriptionConfig = config.subscriptionConfig
        if (subscriptionConfig == null) {
            Log.d("PremiumRepository", "No subscriptionConfig provided — billing disabled")
            updatePremiumState(isPremium = false, type = SubscriptionType.NONE)
            return
        }

        // Stops repeated calls from creating a second manager and a duplicate pair of collectors.
        if (billingManager != null) return

        Log.d("PremiumRepository", "Initializing billing manager...")
        val pm = PremiumBillingManager(context, subscriptionConfig)
        billingManager = pm

        // Start connection to the billing service
        pm.startConnection()

        // Sync subscription plans
        coroutineScope.launch {
            // The field is read when the coroutine starts, so if cleanup has already run by then,
            // this collector ends at once.
            billingManager?.subscriptionPlans?.collect { plans ->
                Log.d("PremiumRepository", "Syncing plans from billing manager: ${plans.size}")
                _subscriptionPlans.value = plans
            }
        }

        // Bridge purchase events
        coroutineScope.launch {
            billingManager?.purchaseEvents?.collect { event ->
                Log.d("PremiumRepository", "Purchase event received: $event")
                when (event) {
                    is PurchaseEvent.Success,
                    is PurchaseEvent.AlreadyOwned -> {
                        // The recheck runs before the emit, so listeners to purchaseSuccessEvent
                        // already see the updated premiumState.
                        checkPremiumStatusInternal()
                        _purchaseSuccessEvent.emit(Unit)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Returns a snapshot without waiting, so it reads false while the first check is still
     * loading.
     */
    fun isPremiumValue(): Boolean = _premiumState.value.isPremium

    /**
     * Launches the purchase flow for a subscription plan.
     * Flags the application to skip its next app-open ad before starting the flow.
     */
    fun launchPurchaseFlow(activity: Activity, plan: SubscriptionPlan): Boolean {
        (activity.application as? MyApplication)?.skipNextAppOpenAd = true
        // Returns false when billing has not been initialized.
        return billingManager?.launchSubscriptionFlow(activity, plan) ?: false
    }

    /**
     * Returns the current cached plans without fetching; the list is empty until the manager emits
     * plans.
     */
    suspend fun loadSubscriptionPlans(): List<SubscriptionPlan> {
        return subscriptionPlans.value
    }

    suspend fun restorePurchases(): Boolean {
        // Only re-queries the existing connection; with no manager it marks the user non-premium.
        checkPremiumStatusInternal()
        return _premiumState.value.isPremium
    }

    /**
     * Debug helper — directly sets premium state for testing.
     */
    fun debugSetPremium(isPremium: Boolean) {
        // Goes through updatePremiumState, so the ad flag changes too, and the next real status
        // check overwrites this value.
        if (isPremium) {
            updatePremiumState(isPremium = true, type = SubscriptionType.MONTHLY)
        } else {
            updatePremiumState(isPremium = false, type = SubscriptionType.NONE)
        }
    }
}
