/*
 * Two-argument composable function that calls one of two recompose entry points, chosen by
 * switching_field, passing one captured object and the stored int in changed.
 */
package com.belnonia.instrument;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.core.config.InstrumentConfig;
import com.belnonia.instrument.features.settings.PartnerApp;
import com.belnonia.instrument.features.settings.PartnerAppItem_ktKt;

import lambdas.Function2;

public final class ComposableSwitchFunction implements Function2 {

    public final Object action1;
    public final int changed;
    // Selects which composable invoke() runs.
    public final int switching_field;

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.switching_field) {
            case 0:
                return InstrumentRootKt.recomposeRoot((InstrumentConfig) this.action1, this.changed, (Composer) p1, ((Integer) p2).intValue());
            default:
                return PartnerAppItem_ktKt.rerenderPartnerAppItem((PartnerApp) this.action1, this.changed, (Composer) p1, ((Integer) p2).intValue());
        }
    }

    /**
     * i becomes changed and i2 the mode; 0 selects recomposeRoot and any other value selects
     * rerenderPartnerAppItem, so obj must be an InstrumentConfig or a PartnerApp to match.
     */
    public ComposableSwitchFunction(Object obj, int i, int i2) {
        this.switching_field = i2;
        this.action1 = obj;
        this.changed = i;
    }
}
