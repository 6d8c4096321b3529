/*
 * No-argument action over one captured object whose type depends on kind. Kind 0 reads the current
 * page of a PagerState, kind 1 reloads kits on a KitCenterViewModel, kind 2 checks a State for a
 * logged-in user, and any other kind calls onDismissRequest with an Action.
 */
package com.belnonia.instrument.features.play.kits;

import androidx.compose.foundation.pager.PagerState;
import androidx.compose.runtime.State;

import lambdas.Action;

public final class KitStateSupplier implements Action {
    // Selects which body invoke() runs
    public final int kind;
    /**
     * Must match the cast that the kind selects in invoke(), and a mismatch fails only when
     * invoke() runs.
     */
    public final Object source;

    public KitStateSupplier(Object obj, int i) {
        this.kind = i;
        this.source = obj;
    }

    @Override // lambdas.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return KitCenterScreenKt$KitCenterScreen$3$1.currentPage((PagerState) this.source);
            case 1:
                return KitsTabContentKt.reloadKits((KitCenterViewModel) this.source);
            case 2:
                return KitsTabContentKt.hasLoggedInUser((State) this.source);
            default:
                return UnlockKitDialogKt.onDismissRequest((Action) this.source);
        }
    }
}
