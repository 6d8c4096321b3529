/*
 * Captures a boolean and one payload object so that a content call, which supplies only a Composer
 * and an integer, can reach one of three content functions with the extra values. The payload type
 * depends on kind: a MutableState for 0, a PlaybackLoadingState for 1, and a Kit for any other
 * value.
 */
package com.belnonia.instrument.features.community.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.play.Kit;
import com.belnonia.instrument.features.play.recordings.PlaybackLoadingState;
import com.belnonia.instrument.features.play.recordings.RecordingsTabContentKt;
import com.belnonia.instrument.shared.KitComponentsKt;

import lambdas.Function2;

/**
 * Composable content that passes a captured flag and value, together with the composer, to the
 * function selected by {@code kind} (CommentsSheetKt::sendIconContent, RecordingsTabContentKt::renderPlayStopIcon,
 * KitComponentsKt::deleteKitMessage).
 */
public final class ComposeTwoArgLambda implements Function2 {

    public final int kind;
    public final boolean flag;
    public final Object payload;

    public ComposeTwoArgLambda(int kind, boolean flag, Object payload) {
        this.kind = kind;
        this.flag = flag;
        this.payload = payload;
    }

    /**
     * Fixes kind to 1, so this path always receives the loading state that case 1 casts payload
     * back to.
     */
    public ComposeTwoArgLambda(PlaybackLoadingState loadingState, boolean isPlaying) {
        this.kind = 1;
        this.payload = loadingState;
        this.flag = isPlaying;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0: {
                MutableState input = (MutableState) payload;
                Composer composer = (Composer) first;
                // Unboxing requires an Integer, so a null second argument throws
                // NullPointerException.
                int flags = (int) second;
                return CommentsSheetKt.sendIconContent(flag, input, composer, flags);
            }
            case 1: {
                PlaybackLoadingState loadingState = (PlaybackLoadingState) payload;
                Composer composer = (Composer) first;
                int flags = (int) second;
                // Unlike the other two cases, the flag is passed after the payload here, which
                // matches renderPlayStopIcon's parameter order.
                return RecordingsTabContentKt.renderPlayStopIcon(loadingState, flag, composer, flags);
            }
            default: {
                Kit kit = (Kit) payload;
                Composer composer = (Composer) first;
                int flags = (int) second;
                return KitComponentsKt.deleteKitMessage(flag, kit, composer, flags);
            }
        }
    }
}
