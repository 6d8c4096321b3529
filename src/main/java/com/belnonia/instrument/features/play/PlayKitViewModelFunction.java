/*
 * Routes a one-argument UI callback to the stored PlayKitViewModel by kind. Kinds 0 to 5 cover
 * load progress, index selection, seek bar change, loop selection, device music selection and a
 * disposable effect, and any other kind reports inaccessible music.
 */
package com.belnonia.instrument.features.play;

import androidx.compose.runtime.DisposableEffectScope;

import lambdas.Handler;

public final class PlayKitViewModelFunction implements Handler {
    // Selects which body invoke() runs
    public final int kind;
    public final PlayKitViewModel model;

    public PlayKitViewModelFunction(PlayKitViewModel playKitViewModel, int i) {
        this.kind = i;
        this.model = playKitViewModel;
    }

    @Override // lambdas.Handler
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 2 expect a Float and kind 1 an Integer, and unboxing a null argument
                // throws NullPointerException.
                float floatValue = (Float) obj;
                return PlayKitViewModel$loadKit$1.updateLoadProgress(this.model, floatValue);
            case 1:
                int intValue = (Integer) obj;
                return PlayKitScreenKt.onIndexSelected(this.model, intValue);
            case 2:
                float floatValue2 = (Float) obj;
                return PlayKitScreenKt.onSeekBarChange(this.model, floatValue2);
            case 3:
                return PlayKitScreenKt.onLoopSelected(this.model, (Loop) obj);
            case 4:
                return PlayKitScreenKt.onDeviceMusicSelected(this.model, (Music) obj);
            case 5:
                return PlayKitScreenKt.playKitScreenEffect(this.model, (DisposableEffectScope) obj);
            default:
                // Any kind outside 0 to 5, negatives included, reaches this branch, so the
                // argument must then be a Music.
                return PlayKitViewModel.onMusicInaccessible(this.model, (Music) obj);
        }
    }
}
