/*
 * Pairs a MutableState with a one-argument callback whose argument is cast to String. Index 0
 * hands both to o, and any other index hands them to p.
 */
package com.belnonia.instrument.features.recordings;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class RecordingDoneStateStringHandler implements Function1 {
    public final int index;
    public final MutableState state;

    public RecordingDoneStateStringHandler(MutableState mutableState, int i) {
        this.index = i;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.index) {
            case 0:
                // Casting null to String succeeds, so a null argument reaches o or p unchanged.
                return RecordingDoneScreenKt.o(this.state, (String) obj);
            default:
                return RecordingDoneScreenKt.p(this.state, (String) obj);
        }
    }
}
