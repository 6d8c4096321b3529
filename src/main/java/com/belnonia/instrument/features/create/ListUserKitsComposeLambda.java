/*
 * Captures a ListUserKitsViewModel and two int values. When called with a Composer and an Integer,
 * it passes them to ListUserKitsScreenUpdate for kind 0 or to ListUserKitsScreenRestart for any
 * other kind.
 */
package com.belnonia.instrument.features.create;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class ListUserKitsComposeLambda implements Function2 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    public final ListUserKitsViewModel viewModel;
    /**
     * This value and defaults are forwarded unchanged, in that order, as the second and third
     * arguments of either target.
     */
    public final int changed;
    public final int defaults;

    public ListUserKitsComposeLambda(ListUserKitsViewModel viewModel, int changed, int defaults, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerValue, Object flagsValue) {
        int kind = this.kind;
        Composer composer = (Composer) composerValue;
        // Unboxing happens before the switch, so a null flags value fails with
        // NullPointerException whatever the kind.
        int intValue = ((Integer) flagsValue).intValue();
        switch (kind) {
            case 0:
                return ListUserKitsScreenKt.ListUserKitsScreenUpdate(this.viewModel, this.changed, this.defaults, composer, intValue);
            default:
                return ListUserKitsScreenKt.ListUserKitsScreenRestart(this.viewModel, this.changed, this.defaults, composer, intValue);
        }
    }
}
