/*
 * Wraps a captured Function1 and one MutableState so that a single-argument event reaches a
 * handler chosen by kind, together with both captured values. The expected argument type depends
 * on kind: 0 expects a KeyboardActionScope for onKeyboardSend, 1 expects a Loop for selectLoop,
 * and any other value expects a Music for selectMusic.
 */
package com.belnonia.instrument.features.community.components;

import androidx.compose.foundation.text.KeyboardActionScope;
import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.play.Loop;
import com.belnonia.instrument.features.play.Music;
import com.belnonia.instrument.features.play.instrument.InstrumentHeaderKt;

import lambdas.Function1;

/**
 * One-argument callback that passes a captured callback, a captured state and its argument to the
 * handler selected by {@code kind} (CommentsSheetKt.onKeyboardSend, InstrumentHeaderKt.selectLoop/selectMusic).
 */
public final class ActionDispatchLambda implements Function1 {

    public final int kind;
    public final Function1 inner;
    public final MutableState state;

    public ActionDispatchLambda(Function1 inner, int kind, MutableState state) {
        this.kind = kind;
        this.inner = inner;
        this.state = state;
    }

    @Override
    public final Object invoke(Object param) {
        switch (kind) {
            case 0: {
                MutableState input = state;
                // The cast throws ClassCastException when the argument does not match the kind,
                // for example a Loop passed while kind is 0.
                KeyboardActionScope source = (KeyboardActionScope) param;
                return CommentsSheetKt.onKeyboardSend(inner, input, source);
            }
            case 1: {
                MutableState setter = state;
                Loop source = (Loop) param;
                return InstrumentHeaderKt.selectLoop(inner, setter, source);
            }
            default: {
                MutableState setter = state;
                Music source = (Music) param;
                return InstrumentHeaderKt.selectMusic(inner, setter, source);
            }
        }
    }
}
