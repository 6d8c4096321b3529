/*
 * Adapts three composable content functions to Function2(Composer, Integer), each around one
 * captured state object. Kind 0 treats that object as PublishState.Success, kind 1 as
 * PublishState.Error, and any other kind as PlaybackLoadingState.Error.
 */
package com.belnonia.instrument.features.play.recordings;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class RecordingsTabStateLambda implements Function2 {
    // Selects which call invoke() makes.
    public final int kind;
    /**
     * Its runtime type must match kind. Otherwise the cast in invoke throws ClassCastException
     * when the content is first composed, not at construction.
     */
    public final Object state;

    public RecordingsTabStateLambda(Object obj, int i) {
        this.kind = i;
        this.state = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return RecordingsTabContentKt.publishSuccessContent((PublishState.Success) this.state, (Composer) obj, ((Integer) obj2).intValue());
            case 1:
                return RecordingsTabContentKt.publishErrorContent((PublishState.Error) this.state, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return RecordingsTabContentKt.playbackErrorContent((PlaybackLoadingState.Error) this.state, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
