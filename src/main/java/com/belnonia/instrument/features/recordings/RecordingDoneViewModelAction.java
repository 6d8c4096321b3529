/*
 * Binds a RecordingDoneViewModel into a no-argument function. Index 0 calls the screen's z, index
 * 1 calls its l, and any other index calls the view model's static c, always with the same stored
 * instance.
 */
package com.belnonia.instrument.features.recordings;

import kotlin.jvm.functions.Function0;

public final class RecordingDoneViewModelAction implements Function0 {
    public final int index;
    public final RecordingDoneViewModel viewModel;

    public RecordingDoneViewModelAction(RecordingDoneViewModel recordingDoneViewModel, int i) {
        this.index = i;
        this.viewModel = recordingDoneViewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return RecordingDoneScreenKt.z(this.viewModel);
            case 1:
                return RecordingDoneScreenKt.l(this.viewModel);
            // Unlike the first two branches, this one calls into the view model class rather than
            // the screen file.
            default:
                return RecordingDoneViewModel.c(this.viewModel);
        }
    }
}
