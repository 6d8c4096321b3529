/*
 * Casts its single argument to String and forwards it to a helper nested under the screen setup
 * code, returning that helper's result.
 */
package com.belnonia.instrument.features.recordings;

import kotlin.jvm.functions.Function1;

public final class RecordingDoneNameHandler implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return RecordingDoneScreenKt$RecordingDoneScreen$2$1.e((String) obj);
    }
}
