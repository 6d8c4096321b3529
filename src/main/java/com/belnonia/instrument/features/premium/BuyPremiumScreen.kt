/*
 * Shows the premium flow: BuyPremiumScreen collects the ViewModel's premium, purchase and
 * selected-plan state and chooses between the active screen and the paywall. The paywall lists the
 * billing plans as selectable cards. Its subscribe and restore buttons call back into
 * BuyPremiumScreen, which logs events and forwards them to the ViewModel. A LaunchedEffect in
 * BuyPremiumScreen reacts to each PurchaseUiState change: it logs a new subscription, resets the
 * purchase state after Success, and turns an Idle that follows a restore into a notice that
 * nothing was restored. Plan selection goes straight from a card to the ViewModel, and the
 * selected plan flows back to mark that card.
 */
package com.belnonia.instrument.features.premium

import android.app.Activity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.R
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.features.settings.LocalPremiumRepository

/**
 * The paywall: the subscription plans that Play Billing offers, subscribe and restore. Shown at
 * start for users who are not premium, and on the route "premium?origin=...". A premium user sees
 * [PremiumActiveScreen] instead. Without billing (no plans) the screen still shows, with a notice.
 */
@Composable
fun BuyPremiumScreen(
    origin: String,
    onClose: () -> Unit,
    viewModel: PremiumViewModel = premiumViewModel(),
    modifier: Modifier = Modifier,
) {
    // Null when the composition's context is not an Activity itself. onSubscribe then still logs
    // the click but never calls purchaseSelectedPlan.
    val activity = LocalContext.current as? Activity
    // Collecting these as Compose state means every flow change recomposes the screen. A
    // purchaseUiState change also restarts the effect below.
    val premiumState by viewModel.premiumState.collectAsState()
    val purchaseUiState by viewModel.purchaseUiState.collectAsState()
    val selectedPlan by viewModel.selectedPlan.collectAsState()
    // Set by the restore button. restorePurchases moves the state synchronously to Loading, so
    // an Idle seen after the click means the restore ended with nothing found.
    var restoreRequested by remember { mutableStateOf(false) }
    // Drives the paywall's notice that nothing was restored. The next restore or subscribe tap
    // clears it.
    var nothingRestored by remember { mutableStateOf(false) }

    // Keyed on origin, so recomposition alone never logs the view again or repeats the billing
    // call. Only a new origin, or the screen entering composition again, does.
    LaunchedEffect(origin) {
        EventLog.viewedBuyPremiumScreen(origin)
        // A no-op when the splash already set billing up; after the activity was recreated it
        // connects again, so plans and purchases work here.
        viewModel.initializeBilling()
    }

    // Here rather than in the paywall, which leaves as soon as the user is premium.
    LaunchedEffect(purchaseUiState, restoreRequested) {
        // The effect also restarts when one of these branches writes restoreRequested. On that
        // rerun the flag is already false.
        when (purchaseUiState) {
            PurchaseUiState.Success -> {
                // Logs a subscription only when this Success was not part of a restore. With no
                // selected plan, the logged plan id is empty.
                if (!restoreRequested) EventLog.subscribedSuccessfully(selectedPlan?.basePlanId ?: "")
                restoreRequested = false
                // Called on every Success, whether it came from a purchase or from a restore.
                viewModel.resetPurchaseState()
            }
            // Example: tap restore, then Loading, then Idle with the flag still true. The flag is
            // cleared and the notice is shown. An Idle with no restore pending does nothing.
            PurchaseUiState.Idle -> if (restoreRequested) {
                restoreRequested = false
                nothingRestored = true
            }
            is PurchaseUiState.Error -> restoreRequested = false
            // Nothing to do until an outcome arrives. Meanwhile the paywall disables both buttons.
            PurchaseUiState.Loading -> Unit
        }
    }

    // Reads the live premium state, so a purchase or restore that makes the user premium swaps the
    // paywall for the active screen without navigating.
    if (premiumState.isPremium) {
        PremiumActiveScreen(premiumState, onClose, modifier)
    } else {
        // Both callbacks first clear nothingRestored, so an old notice disappears when a new
        // action starts. onRestore sets its flag before calling restorePurchases, so the effect
        // already sees the flag when the state first changes.
        PremiumPaywall(
            viewModel = viewModel,
            purchaseUiState = purchaseUiState,
            selectedPlan = selectedPlan,
            nothingRestored = nothingRestored,
            onRestore = {
                nothingRestored = false
                restoreRequested = true
                viewModel.restorePurchases()
            },
            onSubscribe = {
                nothingRestored = false
                EventLog.clickedSubscribeButton()
                activity?.let { viewModel.purchaseSelectedPlan(it) }
            },
            onClose = onClose,
            modifier = modifier,
        )
    }
}

/** The screen's ViewModel over the app's [PremiumRepository] (provided by InstrumentRoot). */
@Composable
private fun premiumViewModel(): PremiumViewModel {
    // Throws with this message when no repository was provided through the composition local,
    // rather than building a ViewModel without one.
    val repository = checkNotNull(LocalPremiumRepository.current) { "No PremiumRepository provided" }
    // The factory lambda runs only when this ViewModelStoreOwner has no PremiumViewModel yet.
    // Later calls get the stored instance back, so the repository read at that point goes unused.
    return viewModel { PremiumViewModel(repository) }
}

/**
 * Lays out the paywall: a scrolling column of header, benefits, plan cards, the two buttons and at
 * most one notice, with a close button over it. Plans and billing state are read from the
 * ViewModel here. The purchase state, the selection and the restore notice come from the caller.
 */
@Composable
private fun PremiumPaywall(
    viewModel: PremiumViewModel,
    purchaseUiState: PurchaseUiState,
    selectedPlan: SubscriptionPlan?,
    nothingRestored: Boolean,
    onRestore: () -> Unit,
    onSubscribe: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier,
) {
    val plans by viewModel.subscriptionPlans.collectAsState()
    val billingState by viewModel.billingState.collectAsState()

    // A Box, so the close button can be drawn on top of the scrolling column.
    Box(modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.crown),
                contentDescription = null,
                modifier = Modifier.size(56.dp),
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.premium_title),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = stringResource(R.string.premium_subtitle),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))
            // Caps the benefits, cards, buttons and notice at 480dp wide on wide screens. The
            // crown and titles above are centred in the full column.
            Column(modifier = Modifier.widthIn(max = 480.dp)) {
                PremiumBenefits()
                Spacer(Modifier.height(16.dp))

                // No plans while connecting shows a spinner. No plans in any other billing state
                // shows the unavailable text. With plans present neither is shown, and only the
                // cards below render.
                if (plans.isEmpty() && billingState == BillingState.Connecting) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                } else if (plans.isEmpty()) {
                    Text(
                        text = stringResource(R.string.premium_plans_unavailable),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // A card counts as selected when its plan == selectedPlan. Nothing is marked while
                // no plan is selected.
                plans.forEach { plan ->
                    PlanCard(
                        plan = plan,
                        label = planLabel(plan, viewModel),
                        selected = plan == selectedPlan,
                        onClick = { onPlanClick(plan, viewModel) },
                    )
                }
                Spacer(Modifier.height(16.dp))

                // Disabled during Loading, so another tap can't start a second purchase while one
                // is running.
                Button(
                    onClick = onSubscribe,
                    enabled = purchaseUiState != PurchaseUiState.Loading,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // While loading, a small spinner replaces the label inside the button, which
                    // keeps its place in the layout.
                    if (purchaseUiState == PurchaseUiState.Loading) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        Text(stringResource(R.string.premium_subscribe))
                    }
                }
                // Shares the Loading guard with the subscribe button, so a restore and a purchase
                // never run from this screen at once.
                TextButton(
                    onClick = onRestore,
                    enabled = purchaseUiState != PurchaseUiState.Loading,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.premium_restore))
                }

                // At most one notice is shown. If an Error and nothingRestored hold together, the
                // purchase-failed text wins.
                val notice = when {
                    purchaseUiState is PurchaseUiState.Error -> stringResource(R.string.premium_purchase_failed)
                    nothingRestored -> stringResource(R.string.premium_restore_none)
                    else -> null
                }
                if (notice != null) {
                    // The colour is chosen by nothingRestored: the restore note is muted, and
                    // otherwise the error colour is used.
                    Text(
                        text = notice,
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (nothingRestored) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }

        // Declared after the column, so it is drawn above it. It stays in the Box's top-left
        // corner while the content scrolls.
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopStart).padding(4.dp)) {
            Icon(Icons.Default.Close, contentDescription = stringResource(R.string.premium_close))
        }
    }
}

/**
 * Logs the tap with the plan's base plan id, then asks the ViewModel to select it. The new
 * selection returns through selectedPlan and marks the card.
 */
private fun onPlanClick(plan: SubscriptionPlan, viewModel: PremiumViewModel) {
    EventLog.clickedSelectPlan(plan.basePlanId)
    viewModel.selectPlan(plan)
}

/**
 * The ViewModel's monthly and yearly base plan ids map to localised labels. Any other plan shows
 * its billingPeriod text unchanged.
 */
@Composable
private fun planLabel(plan: SubscriptionPlan, viewModel: PremiumViewModel): String = when (plan.basePlanId) {
    viewModel.monthlyBasePlanId -> stringResource(R.string.premium_plan_monthly)
    viewModel.yearlyBasePlanId -> stringResource(R.string.premium_plan_yearly)
    else -> plan.billingPeriod
}

/**
 * The card and its radio button share one onClick, so tapping either selects the plan. A selected
 * card gets a 2dp primary border, the others a 1dp outline.
 */
@Composable
private fun PlanCard(plan: SubscriptionPlan, label: String, selected: Boolean, onClick: () -> Unit) {
    OutlinedCard(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick),
        border = BorderStroke(
            if (selected) 2.dp else 1.dp,
            if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
        ),
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = selected, onClick = onClick)
            // weight(1f) gives the label all spare width, pushing the price to the row's end.
            Text(label, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            Text(plan.formattedPrice, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
    }
}

/** What the subscription gives; the paywall and [PremiumActiveScreen] both list it. */
@Composable
internal fun PremiumBenefits() {
    // Both screens show the benefits in the order of these three calls.
    PremiumBenefitItem(stringResource(R.string.premium_benefit_no_ads))
    PremiumBenefitItem(stringResource(R.string.premium_benefit_all_kits))
    PremiumBenefitItem(stringResource(R.string.premium_benefit_themes))
}

/**
 * One benefit line: a primary-tinted check and the text, 8dp apart, across the full width.
 */
@Composable
private fun PremiumBenefitItem(text: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(Icons.Default.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Text(text, style = MaterialTheme.typography.bodyLarge)
    }
}
