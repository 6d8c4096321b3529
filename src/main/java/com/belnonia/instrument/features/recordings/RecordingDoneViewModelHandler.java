/*
 * One two-argument function class that serves three unrelated targets. The stored object is read
 * as a view model for indices 0 and 1 and as a PlaybackState otherwise. The two call arguments are
 * cast per branch to two Strings, two Doubles, or a Composer and an int.
 */
package com.belnonia.instrument.features.recordings;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.play.recordings.PlaybackState;

import kotlin.jvm.functions.Function2;

public final class RecordingDoneViewModelHandler implements Function2 {
    public final int index;
    public final Object target;

    public RecordingDoneViewModelHandler(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.index) {
            case 0:
                return RecordingDoneScreenKt.x((RecordingDoneViewModel) this.target, (String) obj, (String) obj2);
            case 1:
                // The arguments are cast to Double, not Number, so a Float or Integer argument
                // throws ClassCastException here.
                return RecordingDoneViewModel.b((RecordingDoneViewModel) this.target, (Double) obj, (Double) obj2);
            default:
                return RecordingDoneScreenKt.h((PlaybackState) this.target, (Composer) obj, ((Number) obj2).intValue());
        }
    }
}
