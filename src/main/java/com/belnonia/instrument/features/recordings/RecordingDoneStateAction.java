/*
 * Captures a flag and two MutableState objects into a no-argument function. Index 0 passes them,
 * in the same order, to the recording-done screen function b, and any other index passes them to
 * the shared kit function p.
 */
package com.belnonia.instrument.features.recordings;

import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.shared.KitComponentsKt;

import kotlin.jvm.functions.Function0;

public final class RecordingDoneStateAction implements Function0 {
    public final int index;
    /**
     * The boolean's value is copied at construction, so later changes to the caller's flag are not
     * seen. The two states are held by reference, so changes to them are seen.
     */
    public final boolean enabled;
    public final MutableState firstState;
    public final MutableState secondState;

    public RecordingDoneStateAction(boolean z, MutableState mutableState, MutableState mutableState2, int i) {
        this.index = i;
        this.enabled = z;
        this.firstState = mutableState;
        this.secondState = mutableState2;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return RecordingDoneScreenKt.b(this.enabled, this.firstState, this.secondState);
            default:
                return KitComponentsKt.p(this.enabled, this.firstState, this.secondState);
        }
    }
}
