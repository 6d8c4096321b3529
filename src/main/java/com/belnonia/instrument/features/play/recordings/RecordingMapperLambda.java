/*
 * Adapts two unrelated one-argument calls to Function1, picking one by the kind fixed at
 * construction. Kind 0 passes a Float to the export progress handler, and any other kind passes a
 * ce.i_2 value to configureRequest.
 */
package com.belnonia.instrument.features.play.recordings;

import kotlin.jvm.functions.Function1;

public final class RecordingMapperLambda implements Function1 {
    // Selects which call invoke() makes.
    public final int kind;

    public RecordingMapperLambda(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // Any kind other than 0 lands in the default branch, so an unexpected kind does not throw
        // here. An argument of the wrong type fails with ClassCastException at the cast.
        switch (this.kind) {
            case 0:
                return RecordingsListViewModel$playRecording$1$exportedFile$1.onExportProgress((Float) obj);
            default:
                return RecordingRepositoryImpl.configureRequest((ce.i_2) obj);
        }
    }
}
