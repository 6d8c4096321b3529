package com.belnonia.instrument.features.premium

import auth.signin.j_2
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.internal.ads.v6_2
import com.google.android.gms.internal.play_billing.s0
import com.google.android.gms.internal.play_billing.s_2
import com.google.android.gms.internal.play_billing.w_2
import com.belnonia.instrument.core.config.SubscriptionConfig
import app.holder.d0
import app.holder.n2_2
import app.holder.t1_2
import de.g0_2
import e5.a_2
import e5.b_2
import e5.c0_2
import e5.c_2
import e5.d_2
import e5.e_2
import e5.g_2
import e5.k_2
import e5.l_2
import e5.m_2
import e5.n_2
import e5.o_2
import e5.p_2
import e5.q_2
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import o4.h_2
import java.util.ArrayList
import java.util.HashSet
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
) : n_2 {

    private val _billingState = MutableStateFlow<BillingState>(BillingState.Disconnected)
    val billingState: StateFlow<BillingState> = _billingState.asStateFlow()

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
    val purchaseEvents: SharedFlow<PurchaseEvent> = _purchaseEvents.asSharedFlow()

    /**
     * Google Play Billing Library client.
     */
    private val billingClient: b_2

    /**
     * Cached ProductDetails from queryProductDetailsAsync response.
     * Prevents duplicate API calls by reusing previously fetched details.
     */
    private val cachedProductDetails = mutableListOf<k_2>()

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
        val builder = a_2(context)
        builder.c = this // Listener for purchases updates
        builder.a = d0(23) // Pending purchases for one-time products
        builder.d = true

        if (builder.c == null) {
            r1.d_2.j("Please provide a valid listener for purchases updates.")
            throw NullPointerException()
        }
        if (builder.a == null) {
            r1.d_2.j("Pending purchases for one-time products must be supported.")
            throw NullPointerException()
        }

        val listener = builder.c
        val pendingPurchases = builder.a

        billingClient = if (listener != null) {
            val c5 = builder.c
            if (builder.a()) {
                c0_2(pendingPurchases, context, c5, builder)
            } else {
                c_2(pendingPurchases, context, c5, builder)
            }
        } else {
            if (builder.a()) {
                c0_2(pendingPurchases, context, builder)
            } else {
                c_2(pendingPurchases, context, builder)
            }
        }
    }

    /**
     * Starts the billing connection.
     * Registers self as the BillingClientStateListener.
     */
    fun startConnection() {
        if (_billingState.value is BillingState.Connected) {
            Log.d(TAG, "Already connected")
            return
        }

        _billingState.value = BillingState.Connecting
        billingClient.e(object : d_2 {
            override fun onBillingSetupFinished(billingResult: g_2) {
                if (billingResult.a == 0) {
                    Log.d(TAG, "Billing setup finished successfully")
                    _billingState.value = BillingState.Connected
                    querySubscriptionPlansInternal()
                } else {
                    Log.e(TAG, "Billing setup failed: ${billingResult.c}")
                    _billingState.value = BillingState.Error(
                        billingResult.c ?: "Unknown error"
                    )
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected")
                _billingState.value = BillingState.Disconnected
            }
        })
    }

    /**
     * Queries available subscription plans.
     */
    private fun querySubscriptionPlansInternal() {
        if (_billingState.value !is BillingState.Connected) {
            Log.e(TAG, "Cannot query products: not connected")
            return
        }

        Log.d(TAG, "Querying subscription products...")

        // Build QueryProductDetailsParams
        val productBuilder = o_2().apply {
            b = subscriptionConfig.productId
            c = "subs"
        }
        if (productBuilder.b == null) {
            r1.d_2.j("Product id must be provided.")
            return
        }

        val products = l6.b_2.C(p_2(productBuilder))
        val params = j_2(16, false).apply {
            // All products must share one product type
            if (!products.isEmpty()) {
                val productTypeSet = HashSet<String>()
                for (product in products) {
                    val key = product.b
                    if ("play_pass_subs" != key) {
                        productTypeSet.add(key)
                    }
                }
                if (productTypeSet.size > 1) {
                    r1.d_2.j("All products should be of the same product type.")
                    return
                } else {
                    y = s_2.s(products)
                    if (y == null) {
                        r1.d_2.j("Product list must be set to a non empty list.")
                        return
                    }
                }
            } else {
                r1.d_2.j("Product list cannot be empty.")
                return
            }
        }

        // Query for subscription products
        billingClient.d(h_2(params)) { billingResult, productResult ->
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
        val productDetail = findProductDetails(plan.productId)
        if (productDetail == null) {
            Log.e(TAG, "Product details not found for ${plan.productId}")
            return false
        }

        val params = n2_2(23, false).apply {
            y = productDetail
            if (productDetail.a() != null) {
                val offerDetail = productDetail.a()
                offerDetail?.a?.let { C = it }
            }
            plan.offerToken.let {
                if (TextUtils.isEmpty(it)) {
                    r1.d_2.j("offerToken can not be empty")
                    return false
                }
                C = it
            }
        }

        val productParams = l6.b_2.C(e_2(params))
        val requestParams = ArrayList(productParams)
        if (requestParams.isEmpty()) {
            r1.d_2.j("Details of the products must be provided.")
            return false
        }
        for (requestParam in requestParams) {
            if (requestParam == null) {
                r1.d_2.j("ProductDetailsParams cannot be null.")
                return false
            }
        }
        val requestBuilder = v6_2().apply {
            x = !requestParams[0].a.b.optString("packageName").isEmpty()
        }
        val hasOldPurchaseInfo = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null))
        val hasNoExternalTransactionId = TextUtils.isEmpty(null)
        if (hasOldPurchaseInfo && !hasNoExternalTransactionId) {
            r1.d_2.j("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
            return false
        }

        requestBuilder.y = d0(22)
        requestBuilder.D = ArrayList()
        requestBuilder.C = s_2.s(requestParams)

        // Launch the billing flow
        val billingResult = billingClient.c(activity, requestBuilder)

        return billingResult.a == 0
    }

    /**
     * Checks whether an active purchase of the subscription product exists.
     */
    suspend fun checkActivePurchases(): Boolean = suspendCancellableCoroutine { continuation ->
        if (_billingState.value !is BillingState.Connected) {
            Log.e(TAG, "Cannot check purchases: not connected")
            continuation.resume(false)
            return@suspendCancellableCoroutine
        }

        val listener = object : m_2 {
            override fun onQueryPurchasesResponse(
                billingResult: g_2,
                purchases: List<l_2>
            ) {
                if (billingResult.a == 0) {
                    val hasActivePurchase = purchases.any { purchase ->
                        if (purchase.a() != 1) { // not PURCHASED
                            return@any false
                        }
                        val productIds = ArrayList<String>()
                        val json = purchase.c
                        if (json.has("productIds")) {
                            val array = json.optJSONArray("productIds")
                            if (array != null) {
                                for (i in 0 until array.length()) {
                                    productIds.add(array.optString(i))
                                }
                            }
                        } else if (json.has("productId")) {
                            productIds.add(json.optString("productId"))
                        }
                        productIds.contains(subscriptionConfig.productId)
                    }
                    Log.d(TAG, "Active purchases: $hasActivePurchase")
                    continuation.resume(hasActivePurchase)
                } else {
                    Log.e(TAG, "Failed to check purchases: ${billingResult.c}")
                    continuation.resume(false)
                }
            }
        }

        // If the query cannot be scheduled, report the client's error result to the listener
        val client = billingClient as c_2
        if (c_2.g(t1_2(3, client, listener), 30000L, s0(11, client, listener), client.h(), client.f()) == null) {
            val billingResult = client.k()
            client.t(25, 9, billingResult)
            listener.onQueryPurchasesResponse(billingResult, w_2.E)
        }
    }

    /**
     * Ends the billing connection.
     */
    fun endConnection() {
        billingClient.b()
        _billingState.value = BillingState.Disconnected
        // Clear processed tokens on disconnect
        processedPurchaseTokens.clear()
    }

    /**
     * Finds product details by product ID from cached response.
     * Avoids redundant API calls by using cached data.
     */
    private fun findProductDetails(productId: String): k_2? {
        return cachedProductDetails.firstOrNull {
            it.c == productId
        }
    }

    /**
     * Called when purchases are updated.
     */
    override fun onPurchasesUpdated(
        billingResult: g_2,
        purchases: List<l_2>?
    ) {
        Log.d(TAG, "onPurchasesUpdated: Called on thread ${Thread.currentThread().name}")

        when (billingResult.a) {
            0 -> { // OK
                if (purchases != null) {
                    Log.d(TAG, "onPurchasesUpdated: received ${purchases.size} purchases")
                    for (purchase in purchases) {
                        val token = purchase.b()
                        Log.d(TAG, "  Purchase token: ${token.take(20)}..., acknowledged: ${purchase.c.optBoolean("acknowledged", true)}")
                        handlePurchase(purchase)
                    }
                }
            }
            1 -> { // USER_CANCELED
                Log.d(TAG, "User canceled purchase")
            }
            7 -> { // ITEM_ALREADY_OWNED
                Log.d(TAG, "Item already owned")
                _purchaseEvents.tryEmit(
                    PurchaseEvent.AlreadyOwned
                )
            }
            else -> {
                Log.e(TAG, "Purchase failed: ${billingResult.c}")
            }
        }
    }

    /**
     * Handles a purchase.
     * Uses token-based deduplication to prevent multiple processing.
     */
    @Synchronized
    private fun handlePurchase(purchase: l_2) {
        val token = purchase.b()
        val safeToken = token.take(20) // Safe token display
        Log.d(TAG, "handlePurchase: Called on thread ${Thread.currentThread().name}")

        // Deduplicate by token
        if (!processedPurchaseTokens.add(purchase.b())) {
            Log.d(TAG, "handlePurchase: Token $safeToken... already in processed set, skipping")
            return
        }

        Log.d(TAG, "handlePurchase: Processing new token $safeToken...")
        Log.d(TAG, "handlePurchase: State=${purchase.a()}, Acknowledged=${purchase.c.optBoolean("acknowledged", true)}")

        when (purchase.a()) {
            1 -> { // PURCHASED
                if (!purchase.c.optBoolean("acknowledged", true)) {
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
            2 -> { // PENDING
                Log.d(TAG, "handlePurchase: Purchase is pending")
            }
        }
    }

    /**
     * Acknowledges a purchase.
     * The success event is emitted after the Google Play callback confirms success,
     * or right away if the purchase is already acknowledged.
     */
    private fun acknowledgePurchase(purchase: l_2) {
        val token = purchase.b()
        val safeToken = token.take(20)

        // Double-check: skip if already acknowledged
        if (purchase.c.optBoolean("acknowledged", true)) {
            Log.w(TAG, "acknowledgePurchase: Purchase $safeToken... already acknowledged, skipping API call")
            // Still emit success since the purchase is acknowledged
            _purchaseEvents.tryEmit(
                PurchaseEvent.Success
            )
            return
        }

        Log.d(TAG, "acknowledgePurchase: Calling Google Play API for token $safeToken...")

        val purchaseToken = purchase.b()
        if (purchaseToken == null) {
            r1.d_2.j("Purchase token must be set")
            return
        }

        val params = g0_2(1).apply {
            y = purchaseToken
        }

        billingClient.a(params) { billingResult ->
            acknowledgePurchaseResult(this, billingResult)
        }
    }

    /**
     * Callback handler for the subscription plans query.
     * Stores ProductDetails for reuse in purchase operations.
     */
    private fun querySubscriptionPlansResult(
        manager: PremiumBillingManager,
        billingResult: g_2,
        productResult: q_2
    ) {
        when (billingResult.a) {
            0 -> { // OK
                val productDetailsList = productResult.a
                Log.d(TAG, "Query products success, received ${productDetailsList.size} products")
                // Diagnostic: Log products that failed to fetch
                for (unknownProduct in productResult.b) {
                    Log.w(TAG, "Product not fetched: ${unknownProduct.b} (statusCode=${unknownProduct.d})")
                }

                // Store ProductDetails for later use (prevents refetching)
                manager.cachedProductDetails.clear()
                manager.cachedProductDetails.addAll(productDetailsList)

                val plans = mutableListOf<SubscriptionPlan>()

                for (productDetail in productDetailsList) {
                    Log.d(TAG, "Processing product: ${productDetail.c}")

                    // Extract pricing from subscription offers
                    val offers = productDetail.h ?: emptyList()
                    for (plan in offers) {
                        val pricingPhases = plan.c.a
                        val phase = pricingPhases.firstOrNull()
                        val basePlanId = plan.a

                        // Check if this plan matches our base plan IDs
                        if (basePlanId == manager.subscriptionConfig.monthlyBasePlanId ||
                            basePlanId == manager.subscriptionConfig.yearlyBasePlanId) {
                            Log.d(TAG, "  Plan: $basePlanId, Price: ${phase?.a}")
                            plans.add(SubscriptionPlan(
                                productId = productDetail.c,
                                basePlanId = basePlanId,
                                formattedPrice = phase?.a ?: "",
                                priceAmountMicros = phase?.b ?: 0L,
                                currencyCode = phase?.c ?: "",
                                billingPeriod = phase?.d ?: "",
                                offerToken = plan.b
                            ))
                        } else {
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
                Log.e(TAG, "Failed to query products: ${billingResult.c}")
            }
        }
    }

    /**
     * Callback handler for acknowledge purchase.
     * Emits PurchaseEvent.Success only after confirmation from Google Play.
     */
    private fun acknowledgePurchaseResult(
        manager: PremiumBillingManager,
        billingResult: g_2
    ) {
        val responseCode = billingResult.a
        Log.d(TAG, "acknowledgePurchase: Callback received, responseCode=$responseCode")

        when (responseCode) {
            0 -> { // OK
                Log.d(TAG, "acknowledgePurchase: SUCCESS - Purchase acknowledged")
                // Emit success AFTER Google Play API confirms
                manager._purchaseEvents.tryEmit(
                    PurchaseEvent.Success
                )
            }
            else -> {
                Log.e(TAG, "acknowledgePurchase: FAILED - ${billingResult.c} (code=$responseCode)")
            }
        }
    }
}
