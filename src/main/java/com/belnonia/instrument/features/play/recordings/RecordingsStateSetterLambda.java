/*
 * Binds one MutableState to two String callbacks. Kind 0 routes through setTextState and any other
 * kind through updateTextState, and both receive the same state object and the incoming String.
 */
package com.belnonia.instrument.features.play.recordings;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class RecordingsStateSetterLambda implements Function1 {
    // Selects which call invoke() makes.
    public final int kind;
    /**
     * invoke never reads or writes this state itself; it only passes it to the chosen helper.
     */
    public final MutableState state;

    public RecordingsStateSetterLambda(MutableState mutableState, int i) {
        this.kind = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return RecordingsTabContentKt.setTextState(this.state, (String) obj);
            default:
                return RecordingsTabContentKt.updateTextState(this.state, (String) obj);
        }
    }
}
