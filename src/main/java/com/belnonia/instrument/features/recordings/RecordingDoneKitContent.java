/*
 * Binds a callback and a MutableState into a two-argument function that takes a Composer and an
 * int. Index 0 hands all four values to the recording-done screen function j, and any other index
 * hands them to the shared kit component function k, so one class serves both call sites.
 */
package com.belnonia.instrument.features.recordings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.shared.KitComponentsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RecordingDoneKitContent implements Function2 {
    public final int index;
    public final Function0 action;
    /**
     * Stored by reference, so j or k act on the caller's own state object, not on a snapshot of
     * its value.
     */
    public final MutableState state;

    public RecordingDoneKitContent(Function0 function0, MutableState mutableState, int i) {
        this.index = i;
        this.action = function0;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.index) {
            case 0:
                Composer composer = (Composer) obj;
                // Both branches cast and unbox the arguments the same way, so a bad argument fails
                // the same way whatever the index.
                int intValue = ((Number) obj2).intValue();
                return RecordingDoneScreenKt.j(this.action, this.state, composer, intValue);
            default:
                Composer composer2 = (Composer) obj;
                int intValue2 = ((Number) obj2).intValue();
                return KitComponentsKt.k(this.action, this.state, composer2, intValue2);
        }
    }
}
