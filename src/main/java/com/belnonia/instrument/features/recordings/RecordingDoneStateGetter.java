/*
 * Wraps one MutableState in a no-argument function so it can be handed on as a callback. Indices 0
 * to 4 each select a named screen function, and every other index, including 5, selects y. The
 * state's value is not read here: the chosen function receives the MutableState itself and reads
 * it whenever it runs.
 */
package com.belnonia.instrument.features.recordings;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class RecordingDoneStateGetter implements Function0 {
    public final int index;
    public final MutableState state;

    public RecordingDoneStateGetter(MutableState mutableState, int i) {
        this.index = i;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return RecordingDoneScreenKt.q(this.state);
            case 1:
                return RecordingDoneScreenKt.a(this.state);
            case 2:
                return RecordingDoneScreenKt.A(this.state);
            case 3:
                return RecordingDoneScreenKt.C(this.state);
            case 4:
                return RecordingDoneScreenKt.s(this.state);
            default:
                return RecordingDoneScreenKt.y(this.state);
        }
    }
}
