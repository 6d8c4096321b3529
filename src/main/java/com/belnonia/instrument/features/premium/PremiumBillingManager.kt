/*
 * Connects to Google Play Billing, loads the configured subscription product's base plans,
 * launches subscription purchases, acknowledges them and publishes the results as flows.
 * startConnection moves billingState from Disconnected to Connecting and then to Connected or
 * Error, and on Connected it queries product details; that callback fills cachedProductDetails and
 * subscriptionPlans. launchSubscriptionFlow needs both Connected state and a cached ProductDetails
 * for the plan, so it only succeeds after that query has returned. Play reports purchase outcomes
 * to onPurchasesUpdated, which passes each purchase to handlePurchase; purchases are deduplicated
 * by token, acknowledged if needed, and Success goes out on purchaseEvents. checkActivePurchases
 * is a separate suspend query, and endConnection resets the state and the token set.
 */
package com.belnonia.instrument.features.premium

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.belnonia.instrument.core.config.SubscriptionConfig
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume

private const val TAG = "PremiumBillingManager"

/**
 * Manager for Google Play Billing integration.
 * Handles billing connection, product queries, and purchase flow.
 */
class PremiumBillingManager(
    private val context: Context,
    private val subscriptionConfig: SubscriptionConfig
) : PurchasesUpdatedListener {

    /**
     * Moves Disconnected to Connecting to Connected or Error in startConnection, and back to
     * Disconnected on service loss or endConnection; every public operation checks for Connected
     * first.
     */
    private val _billingState = MutableStateFlow<BillingState>(BillingState.Disconnected)
    val billingState: StateFlow<BillingState> = _billingState.asStateFlow()

    /**
     * Replaced as a whole on each successful product query and never cleared on disconnect, so the
     * last loaded plans stay visible.
     */
    private val _subscriptionPlans = MutableStateFlow<List<SubscriptionPlan>>(emptyList())
    val subscriptionPlans: StateFlow<List<SubscriptionPlan>> = _subscriptionPlans.asStateFlow()

    // Purchase events with replay to handle late collectors
    // Using replay ensures events aren't lost if collected after they're emitted
    // extraBufferCapacity allows multiple events to be buffered
    private val _purchaseEvents = MutableSharedFlow<PurchaseEvent>(
        replay = 1,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Holds one replayed event plus five buffered ones, six in all; with DROP_OLDEST, tryEmit
     * never fails, and a seventh undelivered event pushes out the oldest.
     */
    val purchaseEvents: SharedFlow<PurchaseEvent> = _purchaseEvents.asSharedFlow()

    /**
     * Google Play Billing Library client.
     */
    private val billingClient: BillingClient

    /**
     * Cached ProductDetails from queryProductDetailsAsync response.
     * Prevents duplicate API calls by reusing previously fetched details.
     */
    private val cachedProductDetails = mutableListOf<ProductDetails>()

    /**
     * Set of processed purchase tokens (thread-safe).
     * Prevents duplicate handling of same purchase.
     */
    private val processedPurchaseTokens = ConcurrentHashMap.newKeySet<String>()

    /**
     * Initializes the Billing Client.
     * Registers itself as a PurchasesUpdatedListener.
     */
    init {
        // setListener(this) routes every purchase result, including ones from launchBillingFlow,
        // to onPurchasesUpdated. billingState is only changed by the callbacks and calls in this
        // class, not by the library's own reconnection.
        billingClient = BillingClient.newBuilder(context)
            .setListener(this) // Listener for purchases updates
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            ) // Pending purchases for one-time products
            .enableAutoServiceReconnection()
            .build()
    }

    /**
     * Starts the billing connection.
     * Registers self as the BillingClientStateListener.
     */
    fun startConnection() {
        // Only Connected returns early; from Disconnected, Connecting or Error a new connection
        // attempt is started.
        if (_billingState.value is BillingState.Connected) {
            Log.d(TAG, "Already connected")
            return
        }

        // Set before the async call so observers see progress until onBillingSetupFinished reports
        // back.
        _billingState.value = BillingState.Connecting
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing setup finished successfully")
                    _billingState.value = BillingState.Connected
                    // Must follow the Connected assignment, because querySubscriptionPlansInternal
                    // refuses to run in any other state.
                    querySubscriptionPlansInternal()
                } else {
                    Log.e(TAG, "Billing setup failed: ${billingResult.debugMessage}")
                    // An empty debug message becomes "Unknown error", so Error always carries
                    // readable text; a blank message yields Error("Unknown error").
                    _billingState.value = BillingState.Error(
                        billingResult.debugMessage.ifEmpty { "Unknown error" }
                    )
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected")
                // Plans and cached product details are kept, so they stay available but launches
                // are refused until Connected again.
                _billingState.value = BillingState.Disconnected
            }
        })
    }

    /**
     * Queries available subscription plans.
     */
    private fun querySubscriptionPlansInternal() {
        // Guard for calls made outside the Connected callback; nothing is queried or changed when
        // not connected.
        if (_billingState.value !is BillingState.Connected) {
            Log.e(TAG, "Cannot query products: not connected")
            return
        }

        Log.d(TAG, "Querying subscription products...")

        // Build QueryProductDetailsParams
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(subscriptionConfig.productId)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        // Only the single configured product ID is requested, as a SUBS product, so at most that
        // product comes back.
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(listOf(product))
            .build()

        // Query for subscription products
        billingClient.queryProductDetailsAsync(params) { billingResult, productResult ->
            querySubscriptionPlansResult(this, billingResult, productResult)
        }
    }

    /**
     * Launches the billing flow for a subscription plan.
     */
    fun launchSubscriptionFlow(activity: Activity, plan: SubscriptionPlan): Boolean {
        if (_billingState.value !is BillingState.Connected) {
            Log.e(TAG, "Cannot launch billing flow: not connected")
            return false
        }

        val productDetailsList = _subscriptionPlans.value
        // The lookup uses cachedProductDetails, not the plan list, because launchBillingFlow needs
        // the ProductDetails object itself.
        val productDetail = findProductDetails(plan.productId)
        if (productDetail == null) {
            Log.e(TAG, "Product details not found for ${plan.productId}")
            return false
        }

        // TextUtils.isEmpty is true for both null and "", so either kind of offer token stops the
        // launch.
        if (TextUtils.isEmpty(plan.offerToken)) {
            Log.e(TAG, "offerToken can not be empty")
            return false
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetail)
            .setOfferToken(plan.offerToken)
            .build()
        val requestBuilder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams))
            .build()

        // Launch the billing flow
        val billingResult = billingClient.launchBillingFlow(activity, requestBuilder)

        // OK only means the purchase screen was shown; the purchase outcome arrives later through
        // onPurchasesUpdated.
        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Checks whether an active purchase of the subscription product exists.
     */
    suspend fun checkActivePurchases(): Boolean = suspendCancellableCoroutine { continuation ->
        if (_billingState.value !is BillingState.Connected) {
            // Every branch resumes the continuation exactly once, so the caller never stays
            // suspended.
            Log.e(TAG, "Cannot check purchases: not connected")
            continuation.resume(false)
            return@suspendCancellableCoroutine
        }

        val listener = object : PurchasesResponseListener {
            override fun onQueryPurchasesResponse(
                billingResult: BillingResult,
                purchases: List<Purchase>
            ) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only PURCHASED purchases of the configured product count. For example, a
                    // PENDING purchase of that product plus a PURCHASED purchase of another
                    // product gives false.
                    val hasActivePurchase = purchases.any { purchase ->
                        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) { // not PURCHASED
                            return@any false
                        }
                        val productIds = purchase.products
                        productIds.contains(subscriptionConfig.productId)
                    }
                    Log.d(TAG, "Active purchases: $hasActivePurchase")
                    continuation.resume(hasActivePurchase)
                } else {
                    // A failed query is reported as false, the same as having no active purchase.
                    Log.e(TAG, "Failed to check purchases: ${billingResult.debugMessage}")
                    continuation.resume(false)
                }
            }
        }

        // The client reports a query it cannot run (for example while disconnected) to the listener
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
            listener
        )
    }

    /**
     * Ends the billing connection.
     */
    fun endConnection() {
        // State is set to Disconnected here because endConnection is not followed by
        // onBillingServiceDisconnected in this code.
        billingClient.endConnection()
        _billingState.value = BillingState.Disconnected
        // Clear processed tokens on disconnect
        processedPurchaseTokens.clear()
    }

    /**
     * Finds product details by product ID from cached response.
     * Avoids redundant API calls by using cached data.
     */
    private fun findProductDetails(productId: String): ProductDetails? {
        // Linear search over the last query result; an empty cache gives null, and
        // launchSubscriptionFlow then returns false.
        return cachedProductDetails.firstOrNull {
            it.productId == productId
        }
    }

    /**
     * Called when purchases are updated.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        Log.d(TAG, "onPurchasesUpdated: Called on thread ${Thread.currentThread().name}")

        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> { // OK
                // OK with a null list does nothing and emits no event.
                if (purchases != null) {
                    Log.d(TAG, "onPurchasesUpdated: received ${purchases.size} purchases")
                    for (purchase in purchases) {
                        val token = purchase.purchaseToken
                        // take(20) logs at most the first 20 characters of the token; a shorter
                        // token is logged whole.
                        Log.d(TAG, "  Purchase token: ${token.take(20)}..., acknowledged: ${purchase.isAcknowledged}")
                        handlePurchase(purchase)
                    }
                }
            }
            // A cancellation emits no event, so collectors only hear about Success or
            // AlreadyOwned.
            BillingClient.BillingResponseCode.USER_CANCELED -> { // USER_CANCELED
                Log.d(TAG, "User canceled purchase")
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> { // ITEM_ALREADY_OWNED
                Log.d(TAG, "Item already owned")
                // The event is emitted without handling any purchase, because this response code
                // carries no purchase to process.
                _purchaseEvents.tryEmit(
                    PurchaseEvent.AlreadyOwned
                )
            }
            else -> {
                // Other error codes are only logged; no event reaches purchaseEvents.
                Log.e(TAG, "Purchase failed: ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * Handles a purchase.
     * Uses token-based deduplication to prevent multiple processing.
     */
    @Synchronized
    private fun handlePurchase(purchase: Purchase) {
        // @Synchronized locks on this instance, so two updates for the same token cannot both pass
        // the duplicate check at once.
        val token = purchase.purchaseToken
        val safeToken = token.take(20) // Safe token display
        Log.d(TAG, "handlePurchase: Called on thread ${Thread.currentThread().name}")

        // Deduplicate by token
        if (!processedPurchaseTokens.add(purchase.purchaseToken)) {
            // Set.add returns false when the token is already present, so each token is handled
            // only once until endConnection clears the set.
            Log.d(TAG, "handlePurchase: Token $safeToken... already in processed set, skipping")
            return
        }

        Log.d(TAG, "handlePurchase: Processing new token $safeToken...")
        Log.d(TAG, "handlePurchase: State=${purchase.purchaseState}, Acknowledged=${purchase.isAcknowledged}")

        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> { // PURCHASED
                // Unacknowledged purchases get Success only from the acknowledge callback; already
                // acknowledged ones get it right away.
                if (!purchase.isAcknowledged) {
                    // Acknowledge the purchase
                    Log.d(TAG, "handlePurchase: Purchase needs acknowledgement, calling acknowledgePurchase()")
                    acknowledgePurchase(purchase)
                } else {
                    // Already acknowledged - notify success
                    Log.d(TAG, "handlePurchase: Purchase already acknowledged by Google Play, notifying success")
                    _purchaseEvents.tryEmit(
                        PurchaseEvent.Success
                    )
                }
            }
            // A pending purchase emits no event; any other purchase state falls through the when
            // with no action.
            Purchase.PurchaseState.PENDING -> { // PENDING
                Log.d(TAG, "handlePurchase: Purchase is pending")
            }
        }
    }

    /**
     * Acknowledges a purchase.
     * The success event is emitted after the Google Play callback confirms success,
     * or right away if the purchase is already acknowledged.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        val token = purchase.purchaseToken
        val safeToken = token.take(20)

        // Double-check: skip if already acknowledged
        if (purchase.isAcknowledged) {
            Log.w(TAG, "acknowledgePurchase: Purchase $safeToken... already acknowledged, skipping API call")
            // Still emit success since the purchase is acknowledged
            _purchaseEvents.tryEmit(
                PurchaseEvent.Success
            )
            return
        }

        Log.d(TAG, "acknowledgePurchase: Calling Google Play API for token $safeToken...")

        val purchaseToken = purchase.purchaseToken

        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        // The callback runs asynchronously, and the result is handled by acknowledgePurchaseResult
        // with this manager.
        billingClient.acknowledgePurchase(params) { billingResult ->
            acknowledgePurchaseResult(this, billingResult)
        }
    }

    /**
     * Callback handler for the subscription plans query.
     * Stores ProductDetails for reuse in purchase operations.
     */
    private fun querySubscriptionPlansResult(
        manager: PremiumBillingManager,
        billingResult: BillingResult,
        productResult: QueryProductDetailsResult
    ) {
        when (billingResult.responseCode) {
            // Only an OK result changes the cache and plans; on failure both keep their earlier
            // contents.
            BillingClient.BillingResponseCode.OK -> { // OK
                val productDetailsList = productResult.productDetailsList
                Log.d(TAG, "Query products success, received ${productDetailsList.size} products")
                // Diagnostic: Log products that failed to fetch
                for (unknownProduct in productResult.unfetchedProductList) {
                    // Lists products that Play returned without details, with their status code;
                    // these get no plans.
                    Log.w(TAG, "Product not fetched: ${unknownProduct.productId} (statusCode=${unknownProduct.statusCode})")
                }

                // Store ProductDetails for later use (prevents refetching)
                manager.cachedProductDetails.clear()
                // Clearing first makes the cache mirror only the latest response, so details from
                // an earlier query are not kept alongside it.
                manager.cachedProductDetails.addAll(productDetailsList)

                val plans = mutableListOf<SubscriptionPlan>()

                for (productDetail in productDetailsList) {
                    Log.d(TAG, "Processing product: ${productDetail.productId}")

                    // Extract pricing from subscription offers
                    val offers = productDetail.subscriptionOfferDetails ?: emptyList()
                    // A product with no subscription offers (null) yields no plans.
                    for (plan in offers) {
                        val pricingPhases = plan.pricingPhases.pricingPhaseList
                        // Only the first pricing phase is used for the displayed price; with no
                        // phases, the price fields fall back to "", 0L and "".
                        val phase = pricingPhases.firstOrNull()
                        val basePlanId = plan.basePlanId

                        // Check if this plan matches our base plan IDs
                        if (basePlanId == manager.subscriptionConfig.monthlyBasePlanId ||
                            basePlanId == manager.subscriptionConfig.yearlyBasePlanId) {
                            Log.d(TAG, "  Plan: $basePlanId, Price: ${phase?.formattedPrice}")
                            // priceAmountMicros is in millionths of the currency unit, so 4990000
                            // stands for 4.99.
                            plans.add(SubscriptionPlan(
                                productId = productDetail.productId,
                                basePlanId = basePlanId,
                                formattedPrice = phase?.formattedPrice ?: "",
                                priceAmountMicros = phase?.priceAmountMicros ?: 0L,
                                priceCurrencyCode = phase?.priceCurrencyCode ?: "",
                                billingPeriod = phase?.billingPeriod ?: "",
                                offerToken = plan.offerToken
                            ))
                        } else {
                            // Offers on base plans that match neither configured ID are left out
                            // of the published list.
                            Log.d(TAG, "  Skipping plan: $basePlanId (not in our list)")
                        }
                    }
                }

                // Update the flow
                manager._subscriptionPlans.value = plans

                Log.d(TAG, "Total subscription plans loaded: ${plans.size}")
                Log.d(TAG, "StateFlow value updated to: ${manager._subscriptionPlans.value.size} plans")
            }
            else -> {
                Log.e(TAG, "Failed to query products: ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * Callback handler for acknowledge purchase.
     * Emits PurchaseEvent.Success only after confirmation from Google Play.
     */
    private fun acknowledgePurchaseResult(
        manager: PremiumBillingManager,
        billingResult: BillingResult
    ) {
        // Runs on the acknowledge callback, separate from the synchronized handlePurchase.
        val responseCode = billingResult.responseCode
        Log.d(TAG, "acknowledgePurchase: Callback received, responseCode=$responseCode")

        when (responseCode) {
            // Success here means Play has confirmed the acknowledgement, so collectors can treat
            // the subscription as settled.
            BillingClient.BillingResponseCode.OK -> { // OK
                Log.d(TAG, "acknowledgePurchase: SUCCESS - Purchase acknowledged")
                // Emit success AFTER Google Play API confirms
                manager._purchaseEvents.tryEmit(
                    PurchaseEvent.Success
                )
            }
            else -> {
                // A failed acknowledgement is only logged and emits no event.
                Log.e(TAG, "acknowledgePurchase: FAILED - ${billingResult.debugMessage} (code=$responseCode)")
            }
        }
    }
}
