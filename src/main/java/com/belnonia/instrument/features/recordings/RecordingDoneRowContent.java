/*
 * Turns nine stateless row-slot bodies into the three-argument function shape used for content
 * with a RowScope receiver: the scope, the Composer and an int. The index set at construction is
 * the only field, so instances differ only in which singleton body they call. Each call casts the
 * scope and the Composer and passes them on with the unboxed int.
 */
package com.belnonia.instrument.features.recordings;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

public final class RecordingDoneRowContent implements Function3 {
    public final int index;

    public RecordingDoneRowContent(int i) {
        this.index = i;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Here the int is the third argument, after the RowScope receiver and the Composer, unlike
        // the two-argument content classes where it is second.
        int intValue = ((Number) obj3).intValue();
        switch (this.index) {
            case 0:
                return ComposableSingletons$RecordingDoneScreenKt.r((RowScope) obj, (Composer) obj2, intValue);
            case 1:
                return ComposableSingletons$RecordingDoneScreenKt.j((RowScope) obj, (Composer) obj2, intValue);
            case 2:
                return ComposableSingletons$RecordingDoneScreenKt.m((RowScope) obj, (Composer) obj2, intValue);
            case 3:
                return ComposableSingletons$RecordingDoneScreenKt.b((RowScope) obj, (Composer) obj2, intValue);
            case 4:
                return ComposableSingletons$RecordingDoneScreenKt.f((RowScope) obj, (Composer) obj2, intValue);
            case 5:
                return ComposableSingletons$RecordingDoneScreenKt.i((RowScope) obj, (Composer) obj2, intValue);
            case 6:
                return ComposableSingletons$RecordingDoneScreenKt.c((RowScope) obj, (Composer) obj2, intValue);
            case 7:
                return ComposableSingletons$RecordingDoneScreenKt.k((RowScope) obj, (Composer) obj2, intValue);
            // Index 8 and any value outside 0 to 7 fall through to e.
            default:
                return ComposableSingletons$RecordingDoneScreenKt.e((RowScope) obj, (Composer) obj2, intValue);
        }
    }
}
