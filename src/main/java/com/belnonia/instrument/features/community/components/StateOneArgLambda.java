/*
 * Captures one MutableState and forwards it, together with the single argument of each call, to
 * one of five handlers chosen by kind. The argument type varies: a String for kinds 0 and 2, a
 * Loop for 1, an AudioSubTab for 3, and a boolean for any other value.
 */
package com.belnonia.instrument.features.community.components;

import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.play.Loop;
import com.belnonia.instrument.features.play.audio.AudioSubTab;
import com.belnonia.instrument.features.play.audio.AudioTabContentKt;
import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;
import com.belnonia.instrument.shared.KitInfoDialogKt;
import com.belnonia.instrument.ui.MainScaffoldKt;

import lambdas.Function1;

/**
 * One-argument callback that passes a captured state and its argument to the handler selected by
 * {@code kind} (CommentsSheetKt::updateInputText, LoopsTabContentKt::onUnlockDialogShown, KitInfoDialogKt::
 * updateDescription, AudioTabContentKt::onTabNavigated, MainScaffoldKt::setMenuOpenState).
 */
public final class StateOneArgLambda implements Function1 {

    /**
     * Values 0 to 3 pick a named case, and every other value, such as 4 or -1, reaches
     * setMenuOpenState.
     */
    public final int kind;
    public final MutableState state;

    public StateOneArgLambda(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object param) {
        switch (kind) {
            case 0: {
                MutableState target = state;
                // The state is always passed first, and a value of the wrong type throws
                // ClassCastException before the handler runs.
                String value = (String) param;
                return CommentsSheetKt.updateInputText(target, value);
            }
            case 1: {
                MutableState target = state;
                Loop value = (Loop) param;
                return LoopsTabContentKt.onUnlockDialogShown(target, value);
            }
            case 2: {
                MutableState target = state;
                String value = (String) param;
                return KitInfoDialogKt.updateDescription(target, value);
            }
            case 3: {
                MutableState target = state;
                AudioSubTab value = (AudioSubTab) param;
                return AudioTabContentKt.onTabNavigated(target, value);
            }
            default: {
                MutableState target = state;
                // Casting to boolean unboxes a Boolean, so a null argument throws
                // NullPointerException here.
                boolean value = (boolean) param;
                return MainScaffoldKt.setMenuOpenState(target, value);
            }
        }
    }
}
