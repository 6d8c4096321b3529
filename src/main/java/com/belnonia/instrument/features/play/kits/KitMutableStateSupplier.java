/*
 * Wraps three actions on one MutableState. Kind 0 calls clearSelectedKit, kind 1 resetSelectedKit,
 * and any other kind hideUnlockDialog, each with the stored state.
 */
package com.belnonia.instrument.features.play.kits;

import androidx.compose.runtime.MutableState;

import lambdas.Action;

public final class KitMutableStateSupplier implements Action {
    // Selects which body invoke() runs
    public final int kind;
    /**
     * The only captured value, and every branch passes this same object, so all kinds act on one
     * shared state.
     */
    public final MutableState state;

    public KitMutableStateSupplier(MutableState mutableState, int i) {
        this.kind = i;
        this.state = mutableState;
    }

    @Override // lambdas.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return KitsTabContentKt.clearSelectedKit(this.state);
            case 1:
                return KitsTabContentKt.resetSelectedKit(this.state);
            default:
                return KitsTabContentKt.hideUnlockDialog(this.state);
        }
    }
}
