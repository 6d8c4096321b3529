/*
 * One-argument callback for the kit center. Kind 0 passes the selected Kit and the stored Handler
 * to onKitSelected, and any other kind sends the String argument to onSearchQueryChange with the
 * stored KitCenterViewModel.
 */
package com.belnonia.instrument.features.play.kits;

import com.belnonia.instrument.features.play.Kit;

import lambdas.Handler;

public final class KitCenterFunction implements Handler {
    // Selects which body invoke() runs
    public final int kind;
    /**
     * A Handler for kind 0 and a KitCenterViewModel for every other kind.
     */
    public final Object owner;

    public KitCenterFunction(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // lambdas.Handler
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return KitCenterScreenKt.onKitSelected((Handler) this.owner, (Kit) obj);
            default:
                return KitsTabContentKt.onSearchQueryChange((KitCenterViewModel) this.owner, (String) obj);
        }
    }
}
