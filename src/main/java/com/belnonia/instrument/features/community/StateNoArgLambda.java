/*
 * Holds two MutableState references and an integer kind, and on each call forwards both states, in
 * constructor order, to one of two handlers. Kind 0 reaches onPlaybackFinished, and any other
 * value, such as 1 or -3, reaches clearStringStates.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.runtime.MutableState;

import lambdas.Function0;

/**
 * No-argument callback that passes two captured states to the function selected by {@code kind}.
 */
public final class StateNoArgLambda implements Function0 {

    public final int kind;
    public final MutableState firstState;
    public final MutableState secondState;

    public StateNoArgLambda(MutableState firstState, MutableState secondState, int kind) {
        this.kind = kind;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return RecordingDetailScreenKt$RecordingDetailScreen$1$1.onPlaybackFinished(firstState, secondState);
            default:
                return CommunityScreenKt.clearStringStates(firstState, secondState);
        }
    }
}
