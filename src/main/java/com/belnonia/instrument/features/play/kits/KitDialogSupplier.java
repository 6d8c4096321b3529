/*
 * Combines two stored Action callbacks into one confirm callback. Kind 0 uses the premium-kit
 * handler, kind 1 the unlock-kit handler and any other kind the unlock-loop handler, each given
 * first and second in that order.
 */
package com.belnonia.instrument.features.play.kits;

import com.belnonia.instrument.features.play.loops.UnlockLoopDialogKt;

import lambdas.Action;

public final class KitDialogSupplier implements Action {
    // Selects which body invoke() runs
    public final int kind;
    public final Action first;
    public final Action second;

    /**
     * The two actions are passed on in constructor order, so swapping them at construction swaps
     * their roles in the handler.
     */
    public KitDialogSupplier(Action function0, Action function02, int i) {
        this.kind = i;
        this.first = function0;
        this.second = function02;
    }

    @Override // lambdas.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return PremiumKitDialogKt.onPremiumConfirm(this.first, this.second);
            case 1:
                return UnlockKitDialogKt.onUnlockKitConfirm(this.first, this.second);
            default:
                return UnlockLoopDialogKt.onUnlockLoopConfirm(this.first, this.second);
        }
    }
}
