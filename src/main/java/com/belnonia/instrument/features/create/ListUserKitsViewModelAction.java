/*
 * Binds a ListUserKitsViewModel to a no-argument action that calls onCreateKitClicked for kind 0
 * and onReloadKits for any other kind.
 */
package com.belnonia.instrument.features.create;

import kotlin.jvm.functions.Function0;

public final class ListUserKitsViewModelAction implements Function0 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    public final ListUserKitsViewModel viewModel;

    public ListUserKitsViewModelAction(ListUserKitsViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // There is no argument, so the captured view model is the only input, passed as is to
        // either target.
        switch (this.kind) {
            case 0:
                return ListUserKitsScreenKt.onCreateKitClicked(this.viewModel);
            default:
                return ListUserKitsScreenKt.onReloadKits(this.viewModel);
        }
    }
}
