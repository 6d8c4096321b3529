/*
 * Adapts two composable screens to Function2(Composer, Integer). Both receive the same captured
 * action, modifier, changed and defaults values followed by the invocation's Composer and unboxed
 * Integer. Kind 0 renders buyPremiumContent and any other kind renders premiumActiveContent.
 */
package com.belnonia.instrument.features.premium;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class BuyPremiumContentLambda implements Function2 {
    // Selects which call invoke() makes.
    public final int kind;
    public final Function0 action;
    public final Modifier modifier;
    public final int changed;
    /**
     * Forwarded unchanged right after changed; it never comes from the Integer that invoke
     * receives.
     */
    public final int defaults;

    /**
     * The parameter order differs from the field order: kind is last. For example, (a, m, 5, 0, 1)
     * yields changed 5, defaults 0 and the premiumActiveContent branch.
     */
    public BuyPremiumContentLambda(Function0 function0, Modifier modifier, int i, int i2, int i3) {
        this.kind = i3;
        this.action = function0;
        this.modifier = modifier;
        this.changed = i;
        this.defaults = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return BuyPremiumScreenKt.buyPremiumContent(this.action, this.modifier, this.changed, this.defaults, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return PremiumActiveScreenKt.premiumActiveContent(this.action, this.modifier, this.changed, this.defaults, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
