/*
 * Binds one MutableState into a two-argument composable function. Each call unboxes the int, then
 * calls m for index 0, e for index 1 and f for anything else, always with the state, the Composer
 * and that int.
 */
package com.belnonia.instrument.features.recordings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function2;

public final class RecordingDoneStateContent implements Function2 {
    public final int index;
    public final MutableState state;

    public RecordingDoneStateContent(MutableState mutableState, int i) {
        this.index = i;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int intValue = ((Number) obj2).intValue();
        switch (this.index) {
            case 0:
                return RecordingDoneScreenKt.m(this.state, (Composer) obj, intValue);
            case 1:
                return RecordingDoneScreenKt.e(this.state, (Composer) obj, intValue);
            // Index 2 and every value other than 0 or 1 reach f.
            default:
                return RecordingDoneScreenKt.f(this.state, (Composer) obj, intValue);
        }
    }
}
