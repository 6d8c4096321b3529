/*
 * Captures two MutableState references and a kind, then routes each two-argument call to one of
 * two handlers, with the states first and the call's arguments after them. Kind 0 takes two
 * doubles for updatePosition, and any other kind takes two strings for setStringStates.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.runtime.MutableState;

import lambdas.Function2;

/**
 * Two-argument callback that passes two captured states and its arguments to the function
 * selected by {@code kind}.
 */
public final class StateTwoArgLambda implements Function2 {

    public final int kind;
    public final MutableState firstState;
    public final MutableState secondState;

    public StateTwoArgLambda(MutableState firstState, MutableState secondState, int kind) {
        this.kind = kind;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0: {
                // Casting an Object to double unboxes a Double, so a boxed Integer or a null
                // argument throws here and is not converted.
                double p1 = (double) first;
                double p2 = (double) second;
                return RecordingDetailScreenKt$RecordingDetailScreen$1$1.updatePosition(firstState, secondState, p1, p2);
            }
            default: {
                String p1 = (String) first;
                String p2 = (String) second;
                return CommunityScreenKt.setStringStates(firstState, secondState, p1, p2);
            }
        }
    }
}
