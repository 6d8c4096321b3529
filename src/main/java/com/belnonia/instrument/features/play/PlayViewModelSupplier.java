/*
 * Binds two loading-control actions to the stored PlayKitViewModel: kind 0 calls
 * onLoadingControlsRetry, and any other kind calls onLoadingControlsCancel.
 */
package com.belnonia.instrument.features.play;

import lambdas.Action;

public final class PlayViewModelSupplier implements Action {
    // Selects which body invoke() runs
    public final int kind;
    /**
     * Passed unchanged to whichever handler kind selects; the supplier holds no other state.
     */
    public final PlayKitViewModel model;

    public PlayViewModelSupplier(PlayKitViewModel playKitViewModel, int i) {
        this.kind = i;
        this.model = playKitViewModel;
    }

    @Override // lambdas.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return PlayKitScreenKt.onLoadingControlsRetry(this.model);
            default:
                return PlayKitScreenKt.onLoadingControlsCancel(this.model);
        }
    }
}
