/*
 * Stateless supplier whose only input is kind. Kinds 0, 2 and 3 call kitCenterNoOp, kitsTabNoOp
 * and kitsTabDismissNoOp, kind 1 returns the tab count, kind 4 the kit type serializer, and any
 * other kind the pads serializer.
 */
package com.belnonia.instrument.features.play.kits;

import lambdas.Action;

public final class KitCenterSupplier implements Action {
    // Selects which body invoke() runs
    public final int kind;

    /**
     * Captures nothing but kind, so one instance per kind can be shared by all callers.
     */
    public KitCenterSupplier(int i) {
        this.kind = i;
    }

    @Override // lambdas.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return KitCenterScreenKt.kitCenterNoOp();
            case 1:
                return KitCenterScreenKt.tabCount();
            case 2:
                return KitsTabContentKt.kitsTabNoOp();
            case 3:
                return KitsTabContentKt.kitsTabDismissNoOp();
            case 4:
                return OfflineKitData.kitTypeSerializer();
            default:
                return OfflineKitData.padsSerializer();
        }
    }
}
