/*
 * Single-argument callback that configures a FiveBlobItem passed at call time. Kind 0 applies
 * configurePreferencesFormat from AdUnlockedKitsPreferences, and any other kind applies
 * configureKitFormat from OfflineKitManager.
 */
package com.belnonia.instrument.features.play.kits;

import config.FiveBlobItem;

import lambdas.Handler;

public final class KitPreferencesFunction implements Handler {
    // Selects which body invoke() runs
    public final int kind;

    public KitPreferencesFunction(int i) {
        this.kind = i;
    }

    @Override // lambdas.Handler
    public final Object invoke(Object obj) {
        // The cast runs before the switch, so an argument that is not a FiveBlobItem fails for
        // every kind.
        FiveBlobItem builder = (FiveBlobItem) obj;
        switch (this.kind) {
            case 0:
                return AdUnlockedKitsPreferences.configurePreferencesFormat(builder);
            default:
                return OfflineKitManager.configureKitFormat(builder);
        }
    }
}
