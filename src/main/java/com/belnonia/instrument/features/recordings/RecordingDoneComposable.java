/*
 * Turns composable bodies that capture nothing into a two-argument Kotlin function that takes a
 * Composer and an int. The index fixed at construction picks which of nine bodies in the screen's
 * singleton holder runs. Each call passes the Composer and the unboxed int through unchanged.
 */
package com.belnonia.instrument.features.recordings;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class RecordingDoneComposable implements Function2 {
    public final int index;

    public RecordingDoneComposable(int i) {
        this.index = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The int arrives boxed and is unboxed once, before the switch, so every branch uses the
        // same value. A second argument that is not a Number throws ClassCastException before any
        // branch is chosen.
        int intValue = ((Number) obj2).intValue();
        switch (this.index) {
            case 0:
                return ComposableSingletons$RecordingDoneScreenKt.o((Composer) obj, intValue);
            case 1:
                return ComposableSingletons$RecordingDoneScreenKt.h((Composer) obj, intValue);
            case 2:
                return ComposableSingletons$RecordingDoneScreenKt.g((Composer) obj, intValue);
            case 3:
                return ComposableSingletons$RecordingDoneScreenKt.q((Composer) obj, intValue);
            case 4:
                return ComposableSingletons$RecordingDoneScreenKt.n((Composer) obj, intValue);
            case 5:
                return ComposableSingletons$RecordingDoneScreenKt.p((Composer) obj, intValue);
            case 6:
                return ComposableSingletons$RecordingDoneScreenKt.a((Composer) obj, intValue);
            case 7:
                return ComposableSingletons$RecordingDoneScreenKt.d((Composer) obj, intValue);
            // Index 8, every higher index and any negative index reach l.
            default:
                return ComposableSingletons$RecordingDoneScreenKt.l((Composer) obj, intValue);
        }
    }
}
