/*
 * Defers one of three no-argument lookups until invoke(). Kinds 0 and 1 ask the stored owner for
 * its offline kit delegate or manager, and any other kind resolves a Loading UI state.
 */
package com.belnonia.instrument.features.play;

import lambdas.Action;

public final class PlayDispatchSupplier implements Action {
    // Selects which body invoke() runs
    public final int kind;
    public final Object owner;

    public PlayDispatchSupplier(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // lambdas.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return KitAudioSetupManager.kitOfflineDelegate((KitAudioSetupManager) this.owner);
            case 1:
                return PlayKitRepository.offlineKitManager((PlayKitRepository) this.owner);
            default:
                // The owner's runtime type must match the kind, and a mismatch fails the cast only
                // when invoke() runs, not at construction.
                return PlayKitScreenKt.resolveLoadingState((PlayKitUiState.Loading) this.owner);
        }
    }
}
