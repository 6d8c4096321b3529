/*
 * Binds a RecordingsListViewModel to three one-argument callbacks. Kinds 0 and 1 forward a Float
 * progress value to the publish or share progress handler. Any other kind forwards a String to the
 * tab's text input handler, so the argument type the caller supplies must match the kind.
 */
package com.belnonia.instrument.features.play.recordings;

import kotlin.jvm.functions.Function1;

public final class RecordingsListCallbackLambda implements Function1 {
    // Selects which call invoke() makes.
    public final int kind;
    public final RecordingsListViewModel viewModel;

    public RecordingsListCallbackLambda(RecordingsListViewModel recordingsListViewModel, int i) {
        this.kind = i;
        this.viewModel = recordingsListViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // floatValue() unboxes the argument, so a null Float throws NullPointerException
                // before the handler is reached; the same holds for kind 1.
                return RecordingsListViewModel$publishRecording$1.onPublishProgress(this.viewModel, ((Float) obj).floatValue());
            case 1:
                return RecordingsListViewModel$shareRecording$1.onShareProgress(this.viewModel, ((Float) obj).floatValue());
            default:
                return RecordingsTabContentKt.onTabTextInput(this.viewModel, (String) obj);
        }
    }
}
