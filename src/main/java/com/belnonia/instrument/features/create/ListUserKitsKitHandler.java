/*
 * Binds a c0_2 value into a one-argument callback. Kind 0 passes a Kit to openPlayKit, and every
 * other kind passes a String to navigateToEditKit.
 */
package com.belnonia.instrument.features.create;

import com.belnonia.instrument.features.play.Kit;

import kotlin.jvm.functions.Function1;

import s3.c0_2;

public final class ListUserKitsKitHandler implements Function1 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    public final c0_2 navigator;

    public ListUserKitsKitHandler(c0_2 navigator, int kind) {
        this.kind = kind;
        this.navigator = navigator;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // The argument type differs by kind, so callers must hand a Kit only to kind 0 instances
        // and a String to all others.
        switch (this.kind) {
            case 0:
                return ListUserKitsScreenKt.openPlayKit(this.navigator, (Kit) value);
            default:
                return ListUserKitsScreenKt.navigateToEditKit(this.navigator, (String) value);
        }
    }
}
