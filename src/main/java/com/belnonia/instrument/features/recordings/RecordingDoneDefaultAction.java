/*
 * A no-argument function that holds only an index. Index 0 calls a helper nested under the screen
 * setup code, and any other index calls the screen file's F() and returns its result.
 */
package com.belnonia.instrument.features.recordings;

import kotlin.jvm.functions.Function0;

public final class RecordingDoneDefaultAction implements Function0 {
    public final int index;

    public RecordingDoneDefaultAction(int i) {
        this.index = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return RecordingDoneScreenKt$RecordingDoneScreen$2$1.a();
            default:
                return RecordingDoneScreenKt.F();
        }
    }
}
