/*
 * Wraps one stored object and an index into a no-argument Kotlin function. When called, it casts
 * the object to the type that the index expects, forwards it to one of four screen functions and
 * returns that function's result.
 */
package com.belnonia.instrument.features.recordings;

import com.belnonia.instrument.features.play.recordings.ExportState;
import com.belnonia.instrument.features.play.recordings.PublishState;

import kotlin.jvm.functions.Function0;
import s3.c0_2;

public final class RecordingDoneActionSource implements Function0 {
    public final int index;
    /**
     * The object is untyped and must match index. invoke casts it on every call, so a mismatch
     * throws ClassCastException when the function runs, not when it is built.
     */
    public final Object target;

    public RecordingDoneActionSource(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return RecordingDoneScreenKt.D((ExportState.Exporting) this.target);
            case 1:
                return RecordingDoneScreenKt.i((PublishState.Publishing) this.target);
            case 2:
                return RecordingDoneScreenKt.B((Function0) this.target);
            // Any index other than 0, 1 or 2 reaches this branch, including negative values.
            default:
                return RecordingDoneScreenKt.n((c0_2) this.target);
        }
    }
}
