/*
 * Binds an EditKitViewModel and a MutableState to a no-argument action. It calls confirmDeletePad
 * for kind 0, confirmClearPad for 1, confirmDiscardChanges for 2 and confirmSaveKit for any other
 * kind, each with both values.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class EditKitStateAction implements Function0 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    public final EditKitViewModel viewModel;
    public final MutableState state;

    public EditKitStateAction(EditKitViewModel viewModel, MutableState state, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 3 and any unlisted value reach confirmSaveKit, so an out-of-range kind runs that
        // body instead of failing.
        switch (this.kind) {
            case 0:
                return EditKitScreenKt.confirmDeletePad(this.viewModel, this.state);
            case 1:
                return EditKitScreenKt.confirmClearPad(this.viewModel, this.state);
            case 2:
                return EditKitScreenKt.confirmDiscardChanges(this.viewModel, this.state);
            default:
                return EditKitScreenKt.confirmSaveKit(this.viewModel, this.state);
        }
    }
}
