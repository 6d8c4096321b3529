/*
 * Tab-click action that captures a task scope, a pager state and a page index. Kind 0 hands them
 * to the kit center's onTabClick, and any other kind hands them to the profile screen's
 * onProfileTabClick.
 */
package com.belnonia.instrument.features.play.kits;

import androidx.compose.foundation.pager.PagerState;

import com.belnonia.instrument.features.profile.ProfileComponentsKt;

import async.TaskScope;

import lambdas.Action;

public final class KitPagerSupplier implements Action {
    // Selects which body invoke() runs
    public final int kind;
    public final TaskScope scope;
    public final PagerState pagerState;
    public final int page;

    /**
     * The first int is the page and the second is the kind, so new KitPagerSupplier(scope, pager,
     * 2, 0) is a kit-center click for page 2.
     */
    public KitPagerSupplier(TaskScope taskScope, PagerState pagerState, int i, int i2) {
        this.kind = i2;
        this.scope = taskScope;
        this.pagerState = pagerState;
        this.page = i;
    }

    @Override // lambdas.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return KitCenterScreenKt.onTabClick(this.scope, this.pagerState, this.page);
            default:
                return ProfileComponentsKt.onProfileTabClick(this.scope, this.pagerState, this.page);
        }
    }
}
