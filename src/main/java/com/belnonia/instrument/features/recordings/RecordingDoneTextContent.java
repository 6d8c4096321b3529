/*
 * Captures a string, a callback and two ints into a two-argument composable function. Index 0
 * calls k and any other index calls v, passing the captured values first and then the call's
 * Composer and unboxed int.
 */
package com.belnonia.instrument.features.recordings;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RecordingDoneTextContent implements Function2 {
    public final int index;
    public final String text;
    public final Function0 action;
    /**
     * This captured int is passed separately from the int supplied at call time, and this class
     * never reads or changes it.
     */
    public final int changed;
    public final int defaults;

    /**
     * index is the last parameter but is assigned first. The two ints before it become changed and
     * defaults, in that order; for example, arguments (s, f, 5, 0, 1) give changed 5, defaults 0
     * and index 1.
     */
    public RecordingDoneTextContent(String str, Function0 function0, int i, int i2, int i3) {
        this.index = i3;
        this.text = str;
        this.action = function0;
        this.changed = i;
        this.defaults = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.index) {
            case 0:
                Composer composer = (Composer) obj;
                int intValue = ((Number) obj2).intValue();
                return RecordingDoneScreenKt.k(this.text, this.action, this.changed, this.defaults, composer, intValue);
            default:
                Composer composer2 = (Composer) obj;
                int intValue2 = ((Number) obj2).intValue();
                return RecordingDoneScreenKt.v(this.text, this.action, this.changed, this.defaults, composer2, intValue2);
        }
    }
}
