/*
 * Turns a ListUserKitsViewModel into a Kit callback that routes to onEditKit for kind 0,
 * onDeleteKit for kind 1 and onDuplicateKit for any other value.
 */
package com.belnonia.instrument.features.create;

import com.belnonia.instrument.features.play.Kit;

import kotlin.jvm.functions.Function1;

public final class ListUserKitsKitAction implements Function1 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    public final ListUserKitsViewModel viewModel;

    public ListUserKitsKitAction(ListUserKitsViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object kit) {
        // Every branch casts the argument to Kit, so a non-Kit value throws ClassCastException
        // whatever kind is set.
        switch (this.kind) {
            case 0:
                return ListUserKitsScreenKt.onEditKit(this.viewModel, (Kit) kit);
            case 1:
                return ListUserKitsScreenKt.onDeleteKit(this.viewModel, (Kit) kit);
            // Kind 2 and every unlisted kind, negatives included, end up here.
            default:
                return ListUserKitsScreenKt.onDuplicateKit(this.viewModel, (Kit) kit);
        }
    }
}
