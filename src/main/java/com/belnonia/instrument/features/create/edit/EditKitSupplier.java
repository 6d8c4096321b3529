/*
 * Binds an EditKitViewModel to a no-argument action that calls onSaveClicked for kind 0,
 * onUndoClicked for 1, onRedoClicked for 2 and onBackClicked for any other kind.
 */
package com.belnonia.instrument.features.create.edit;

import kotlin.jvm.functions.Function0;

public final class EditKitSupplier implements Function0 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    public final EditKitViewModel viewModel;

    public EditKitSupplier(EditKitViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Only the captured view model is passed, so every call of one instance goes to the same
        // view model.
        switch (this.kind) {
            case 0:
                return EditKitScreenKt.onSaveClicked(this.viewModel);
            case 1:
                return EditKitScreenKt.onUndoClicked(this.viewModel);
            case 2:
                return EditKitScreenKt.onRedoClicked(this.viewModel);
            default:
                return EditKitScreenKt.onBackClicked(this.viewModel);
        }
    }
}
