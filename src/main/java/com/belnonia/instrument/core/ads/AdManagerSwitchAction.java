/*
 * Deferred getter that, when invoked, returns an ad manager for the captured AdManager: rewarded
 * for 0, interstitial for 1, banner for anything else.
 */
package com.belnonia.instrument.core.ads;

import lambdas.Function0;

public final class AdManagerSwitchAction implements Function0 {

    // Selects which manager invoke() returns.
    public final int switching_field;
    public final AdManager manager;

    @Override
    public final Object invoke() {
        switch (this.switching_field) {
            case 0:
                return AdManager.rewardedAdManagerFor(this.manager);
            case 1:
                return AdManager.interstitialAdManagerFor(this.manager);
            default:
                return AdManager.bannerManagerFor(this.manager);
        }
    }

    /**
     * Any int other than 0 or 1, including negatives, yields the banner manager.
     */
    public AdManagerSwitchAction(AdManager adManager, int i) {
        this.switching_field = i;
        this.manager = adManager;
    }
}
