/*
 * Captures a partner app, an Android Context and the instrument config into a no-argument
 * function. Index 0 calls a and any other index calls f from the partner app item file, each with
 * the three values in the same order.
 */
package com.belnonia.instrument.features.settings;

import android.content.Context;

import com.belnonia.instrument.core.config.InstrumentConfig;

import kotlin.jvm.functions.Function0;

public final class PartnerAppAction implements Function0 {
    public final int index;
    public final PartnerApp partnerApp;
    public final Context context;
    public final InstrumentConfig config;

    public PartnerAppAction(PartnerApp partnerApp, Context context, InstrumentConfig instrumentConfig, int i) {
        this.index = i;
        this.partnerApp = partnerApp;
        this.context = context;
        this.config = instrumentConfig;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Only index 0 is treated differently; every other value, negatives included, behaves the
        // same.
        switch (this.index) {
            case 0:
                return PartnerAppItem_ktKt.a(this.partnerApp, this.context, this.config);
            default:
                return PartnerAppItem_ktKt.f(this.partnerApp, this.context, this.config);
        }
    }
}
