/*
 * Serves as one of two composable slots depending on kind. Kind 0 draws a tab label for the stored
 * PlaySubTab, and any other kind draws a snackbar host for the stored SnackbarHostState.
 */
package com.belnonia.instrument.features.play.kits;

import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;

import lambdas.BiHandler;

public final class KitCenterComposable implements BiHandler {
    // Selects which body invoke() runs
    public final int kind;
    /**
     * Holds a PlaySubTab for kind 0 and a SnackbarHostState otherwise, and a type that does not
     * match the kind throws ClassCastException inside invoke().
     */
    public final Object subTab;

    public KitCenterComposable(Object obj, int i) {
        this.kind = i;
        this.subTab = obj;
    }

    @Override // lambdas.BiHandler
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer it = (Composer) obj;
                int it2 = (Integer) obj2;
                return KitCenterScreenKt.renderTabLabel((PlaySubTab) this.subTab, it, it2);
            default:
                Composer it3 = (Composer) obj;
                int it4 = (Integer) obj2;
                return KitsTabContentKt.renderSnackbarHost((SnackbarHostState) this.subTab, it3, it4);
        }
    }
}
