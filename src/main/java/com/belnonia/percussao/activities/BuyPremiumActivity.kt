/*
 * Shows the premium purchase screen: the user picks a monthly or yearly plan, its price is fetched
 * through SubscriptionUtils, and the subscribe button buys the picked plan. Each plan pick builds
 * a new billing helper and sets the loading text. It then fills in the price and period and, for
 * the yearly plan, a discount measured against the monthly price. The purchase result arrives
 * through the SubscriptionViewModel's purchaseSuccess LiveData, which swaps in a success panel;
 * that panel's continue button restarts the app at the splash screen. The monthly plan is picked
 * in onCreate, so billing is set up before the user can tap subscribe.
 */
package com.belnonia.percussao.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProductDetails
import com.belnonia.percussao.R
import com.belnonia.percussao.adapters.Feature
import com.belnonia.percussao.adapters.PremiumFeatureAdapter
import com.belnonia.percussao.dialogs.PremiumFeatureDialog
import com.belnonia.percussao.features.Animation
import com.belnonia.percussao.utils.SubscriptionUtils
import com.belnonia.percussao.utils.Utils
import kotlin.math.roundToInt

class BuyPremiumActivity : AppCompatActivity() {
    /**
     * A new instance replaces this one on every plan pick, and the subscribe button only uses the
     * newest one.
     */
    private lateinit var subscriptionUtils: SubscriptionUtils
    /**
     * Holds the latest plan id, set by setupBilling; the subscribe button and the price callback
     * read it when they run, not when they were created.
     */
    private lateinit var selectedPlan: String
    private lateinit var btnBuyPremiumYearlyPlan: TextView
    private lateinit var btnBuyPremiumMonthlyPlan: TextView

    private lateinit var viewModel: SubscriptionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_premium)
        Utils.setFullScreen(window)

        // Observing in onCreate ties the observer to this activity's lifecycle, so it stops when
        // the activity is destroyed.
        viewModel = ViewModelProvider(this).get(SubscriptionViewModel::class.java)
        viewModel.purchaseSuccess.observe(this) { success ->
            if (success) {
                showSuccessUI() // Show UI when purchase is successful
                viewModel.reset()
            }
        }

        findViewById<ImageButton>(R.id.buyPremiumClose).setOnClickListener {
            // Hides the purchase container and shows the progress panel while the activity
            // finishes.
            findViewById<LinearLayout>(R.id.progressBuyPremium).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.buyPremiumMasterContainer).visibility = View.GONE

            this.finish()
        }

        findViewById<CardView>(R.id.cvPremiumPaymentSuccessContinue).setOnClickListener {
            triggerRebirth(this)
        }

        findViewById<TextView>(R.id.morePremiumFeatures).setOnClickListener {
            PremiumFeatureDialog().show(supportFragmentManager, PremiumFeatureDialog::class.java.canonicalName)
        }

        btnBuyPremiumYearlyPlan = findViewById(R.id.btnBuyPremiumYearlyPlan)
        btnBuyPremiumMonthlyPlan = findViewById(R.id.btnBuyPremiumMonthlyPlan)
        btnBuyPremiumYearlyPlan.setOnClickListener {
            selectPlanYearly()
        }

        btnBuyPremiumMonthlyPlan.setOnClickListener {
            selectPlanMonthly()
        }

        // Preselecting monthly also runs setupBilling, which assigns subscriptionUtils before any
        // subscribe tap can read the lateinit field.
        selectPlanMonthly()

        setupFeaturesList()
    }

    private fun showSuccessUI() {
        Log.d("belnonia-logs", ">>>>>>>> showSuccessUI")

        val premiumPaymentSuccess = findViewById<LinearLayout>(R.id.premiumPaymentSuccess)
        val buyPremiumContainer = findViewById<ConstraintLayout>(R.id.buyPremiumMasterContainer)
        val progressBuyPremium = findViewById<LinearLayout>(R.id.progressBuyPremium)

        // Update UI to show success information
        premiumPaymentSuccess?.visibility = View.VISIBLE
        buyPremiumContainer?.visibility = View.GONE
        progressBuyPremium?.visibility = View.GONE
    }

    private fun selectPlanYearly() {
        val context = btnBuyPremiumYearlyPlan.context
        resetPlanPreSelection(context)

        btnBuyPremiumYearlyPlan.setBackgroundResource(R.drawable.rounded_border_primary_dark_bg)
        setupBilling(PLAN_YEARLY)
    }

    private fun selectPlanMonthly() {
        val context = btnBuyPremiumMonthlyPlan.context
        resetPlanPreSelection(context)

        btnBuyPremiumMonthlyPlan.setBackgroundResource(R.drawable.rounded_border_primary_dark_bg)
        setupBilling(PLAN_MONTHLY)
    }

    /**
     * Both buttons get the plain primary colour, so only the one styled right after this keeps the
     * dark border.
     */
    private fun resetPlanPreSelection(context: Context) {
        val defaultColor = ContextCompat.getColor(context, R.color.colorPrimary)
        btnBuyPremiumYearlyPlan.setBackgroundColor(defaultColor)
        btnBuyPremiumMonthlyPlan.setBackgroundColor(defaultColor)
    }

    private fun setupBilling(planId: String) {
        selectedPlan = planId
        val doSubscriptionButton = findViewById<CardView>(R.id.doSubscriptionButton)
        Animation.animateShrinkInfinite(doSubscriptionButton, 0.98f)

        val totalPricePerCycleText = findViewById<TextView>(R.id.totalPricePerCycle)
        totalPricePerCycleText.text = getString(R.string.loading)

        val tvDiscount = findViewById<TextView>(R.id.tvDiscount)
        tvDiscount.visibility = View.INVISIBLE

        val periodDesc = findViewById<TextView>(R.id.tvPeriodDesc)

        // The listener reads the subscriptionUtils field at tap time, so it uses the instance
        // created below.
        doSubscriptionButton.setOnClickListener {
            subscriptionUtils.subscribe(selectedPlan)
        }

        subscriptionUtils = SubscriptionUtils(this, viewModel)
        subscriptionUtils.start() { _, productDetailsList ->
            if (productDetailsList.isEmpty()) {
                Log.e("belnonia-logs", "Product details list is empty")
                this.finish()
                return@start
            }

            // Only the first product is searched: it takes the offer whose basePlanId equals
            // planId, then that offer's first pricing phase.
            val pricingPhase = productDetailsList.first().subscriptionOfferDetails?.firstOrNull {
                it.basePlanId == planId
            }?.pricingPhases?.pricingPhaseList?.firstOrNull()

            if (pricingPhase == null) {
                Log.e("belnonia-logs", "Pricing phase is null for the plan: $planId")
                this.finish()
                return@start
            }

            // Views are updated inside runOnUiThread, so it does not matter which thread runs the
            // callback.
            runOnUiThread {
                // Any plan other than monthly counts as twelve months for the discount math.
                val monthsMultiplier = if (selectedPlan == PLAN_MONTHLY) 1 else 12

                totalPricePerCycleText.text = pricingPhase.formattedPrice
                periodDesc.text = "/${getString(if (selectedPlan == PLAN_MONTHLY) R.string.month else R.string.year)}"

                if (selectedPlan == PLAN_MONTHLY) {
                    tvDiscount.visibility = View.INVISIBLE
                } else {
                    tvDiscount.text = getDiscountStr(productDetailsList, pricingPhase.priceAmountMicros, monthsMultiplier)
                    tvDiscount.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun getDiscountStr(productDetailsList: List<ProductDetails>, selectedPriceMicros: Long, monthsMultiplier: Int): String {
        val monthlyPlan = productDetailsList.firstOrNull()
            ?.subscriptionOfferDetails?.firstOrNull {
            it.basePlanId == PLAN_MONTHLY
        }

        val monthlyPriceMicros = monthlyPlan?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros

        return if (monthlyPriceMicros != null) {
            // Example: yearly 60,000,000 micros / 12 = 5,000,000; times 100 over monthly
            // 10,000,000 gives 50; 100 - 50 = 50, shown as "50% OFF". The Long divisions truncate,
            // so the result is already whole before roundToInt.
            val discountPercentage = 100 - ((selectedPriceMicros / monthsMultiplier) * 100 / monthlyPriceMicros)
            "${discountPercentage.toDouble().roundToInt()}% OFF"
        } else {
            "Price not available"
        }
    }

    private fun setupFeaturesList() {
        val rvFeatures = findViewById<RecyclerView>(R.id.rvPremiumFeatures)
        rvFeatures.layoutManager = LinearLayoutManager(this)
        // Fixed list of three localized feature labels shown by PremiumFeatureAdapter.
        val features = listOf(
            Feature(getString(R.string.no_ads)),
            Feature(getString(R.string.all_new_premium_features)),
            Feature(getString(R.string.no_loading_screens))
        )
        rvFeatures.adapter = PremiumFeatureAdapter(features)
    }

    /**
     * Launches SplashActivity in a new task, finishes this activity and then ends the process with
     * exit(0), so the app restarts from the splash screen with fresh process state.
     */
    private fun triggerRebirth(context: Context) {
        val intent = Intent(context, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        context.startActivity(intent)
        if (context is Activity) {
            context.finish()
        }

        Runtime.getRuntime().exit(0)
    }
}
