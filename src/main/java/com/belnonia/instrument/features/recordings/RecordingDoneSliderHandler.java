/*
 * Ties a RecordingDoneViewModel to a one-argument callback. The index selects one of five
 * handlers: three nested under the view model's export, publish and early-export work, plus a
 * String handler and a float handler in the screen file.
 */
package com.belnonia.instrument.features.recordings;

import kotlin.jvm.functions.Function1;

public final class RecordingDoneSliderHandler implements Function1 {
    public final int index;
    public final RecordingDoneViewModel viewModel;

    public RecordingDoneSliderHandler(RecordingDoneViewModel recordingDoneViewModel, int i) {
        this.index = i;
        this.viewModel = recordingDoneViewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.index) {
            case 0:
                // floatValue accepts any Number, so a Double or Integer argument also works, but a
                // Double may lose precision.
                return RecordingDoneViewModel$exportAndShare$outputFile$1.a(this.viewModel, ((Number) obj).floatValue());
            case 1:
                return RecordingDoneViewModel$publishRecording$1$1.a(this.viewModel, ((Number) obj).floatValue());
            case 2:
                return RecordingDoneViewModel$startEarlyExport$1$outputFile$1.a(this.viewModel, ((Number) obj).floatValue());
            // Only index 3 treats the argument as a String. Every other index unboxes it as a
            // float, so passing the wrong kind of argument throws ClassCastException.
            case 3:
                return RecordingDoneScreenKt.E(this.viewModel, (String) obj);
            default:
                return RecordingDoneScreenKt.t(this.viewModel, ((Number) obj).floatValue());
        }
    }
}
