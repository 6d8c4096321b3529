/*
 * Forwards two listener callbacks to static handlers on PremiumBillingManager, each time passing
 * the manager captured at construction as the first argument so the handlers can act on that
 * instance.
 */
package com.belnonia.instrument.features.premium;

import e5.g_2;
import e5.q_2;

public final class PremiumBillingListener {
    public final PremiumBillingManager manager;

    public PremiumBillingListener(PremiumBillingManager premiumBillingManager) {
        this.manager = premiumBillingManager;
    }

    /**
     * Passes the g_2 value through unchanged; no checks happen here.
     */
    public void onBillingResult(g_2 billingResult) {
        PremiumBillingManager.handleBillingResult(this.manager, billingResult);
    }

    /**
     * Forwards both values in the order received, after the manager.
     */
    public void onPurchaseResult(g_2 billingResult, q_2 purchaseResult) {
        PremiumBillingManager.handlePurchaseResult(this.manager, billingResult, purchaseResult);
    }
}
