/*
 * Wraps two no-argument plan actions as Function0. Both capture the same SubscriptionPlan and
 * PremiumViewModel pair; kind 0 calls onPlanClick and any other kind calls onPlanAction.
 */
package com.belnonia.instrument.features.premium;

import kotlin.jvm.functions.Function0;

public final class BuyPremiumActionLambda implements Function0 {
    // Selects which call invoke() makes.
    public final int kind;
    public final SubscriptionPlan plan;
    public final PremiumViewModel viewModel;

    /**
     * kind is the last parameter, so new BuyPremiumActionLambda(plan, vm, 1) selects onPlanAction.
     */
    public BuyPremiumActionLambda(SubscriptionPlan subscriptionPlan, PremiumViewModel premiumViewModel, int i) {
        this.kind = i;
        this.plan = subscriptionPlan;
        this.viewModel = premiumViewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return BuyPremiumScreenKt.onPlanClick(this.plan, this.viewModel);
            default:
                return BuyPremiumScreenKt.onPlanAction(this.plan, this.viewModel);
        }
    }
}
