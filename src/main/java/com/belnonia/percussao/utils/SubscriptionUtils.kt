/*
 * Owns one BillingClient whose purchase listener is this object. start runs three steps in order:
 * connect, query owned subscriptions, then query the subscription product's details. subscribe
 * reads the productDetailsList cached by that last step, so it has nothing to launch until start
 * has finished. Purchases finished in the flow come back through onPurchasesUpdated, which posts
 * the view model update through runOnUiThread.
 */
package com.belnonia.percussao.utils

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.belnonia.percussao.R
import com.belnonia.percussao.activities.SubscriptionViewModel
import com.belnonia.percussao.other.PremiumUser

/**
 * The premium subscription over Play Billing: start() connects, stores whether an active subscription exists in
 * PremiumUser, and hands the subscription product's details to the callback (an empty list when billing is
 * unavailable, which leaves the stored premium state as it is). subscribe() launches the purchase of a base plan;
 * a purchase is acknowledged, stored, and reported to the view model.
 */
class SubscriptionUtils(private val activity: Activity, private val viewModel: SubscriptionViewModel?) :
    PurchasesUpdatedListener {
    /**
     * The product id comes from a string resource; both queries and the premium check in start use
     * it.
     */
    private val productId = activity.getString(R.string.subscription_product_id)
    private var productDetailsList: List<ProductDetails> = emptyList()
    /**
     * The builder requires pending purchases to be enabled before build.
     */
    private val billingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    fun start(onReady: (BillingResult, List<ProductDetails>) -> Unit) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // On a failed setup the result is passed on with an empty list, and neither query
                // runs.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.w("belnonia-logs", "Billing unavailable: ${billingResult.debugMessage}")
                    onReady(billingResult, emptyList())
                    return
                }
                queryPremiumThenProducts(onReady)
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun queryPremiumThenProducts(onReady: (BillingResult, List<ProductDetails>) -> Unit) {
        val purchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        // Premium is stored only when this query succeeds; on failure the earlier stored value
        // stays. The product details query runs either way.
        billingClient.queryPurchasesAsync(purchasesParams) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // any is true when at least one PURCHASED subscription lists productId. For
                // example, a PENDING purchase alone stores false.
                PremiumUser.setIsPremium(activity, purchases.any {
                    it.purchaseState == Purchase.PurchaseState.PURCHASED && it.products.contains(productId)
                })
            }
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
            // The cached list is replaced by whatever this query returns. detailsResult is passed
            // on so the caller can check the response code.
            billingClient.queryProductDetailsAsync(params) { detailsResult, productResult ->
                productDetailsList = productResult.productDetailsList
                onReady(detailsResult, productDetailsList)
            }
        }
    }

    /** Launches the purchase of the base plan planId; does nothing before start() has found it. */
    fun subscribe(planId: String) {
        // The query named a single product, so the first details is used. An unknown planId finds
        // no offer and returns without a flow; with several offers on one base plan, the first in
        // Play's order is used.
        val details = productDetailsList.firstOrNull() ?: return
        val offer = details.subscriptionOfferDetails?.firstOrNull { it.basePlanId == planId } ?: return
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .setOfferToken(offer.offerToken)
            .build()
        // The launch result isn't checked here; the purchase outcome arrives later in
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(
            activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build()
        )
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // A cancelled or failed flow stores nothing and doesn't notify the view model.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.forEach { purchase ->
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(params) {}
            }
            // Premium is stored and the view model notified once for each purchased item in the
            // list, so a batch notifies it more than once.
            PremiumUser.setIsPremium(activity, true)
            activity.runOnUiThread { viewModel?.markPurchaseSuccess() }
        }
    }
}
