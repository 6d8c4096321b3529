/*
 * Turns a pair of MutableState holders into a one-argument callback. Kind 0 sends a Kit to
 * ListUserKitsScreenKt.selectKitForPublish, and any other kind sends a String to
 * KitInfoDialogKt.onKitInfoValueChanged. Both targets get the two states in constructor order.
 */
package com.belnonia.instrument.features.create;

import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.play.Kit;
import com.belnonia.instrument.shared.KitInfoDialogKt;

import kotlin.jvm.functions.Function1;

public final class KitStateHandler implements Function1 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    public final MutableState firstState;
    public final MutableState secondState;

    public KitStateHandler(MutableState firstState, MutableState secondState, int kind) {
        this.kind = kind;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // The argument is cast to suit the chosen body, so passing a String to a kind 0 instance
        // throws ClassCastException.
        switch (this.kind) {
            case 0:
                return ListUserKitsScreenKt.selectKitForPublish(this.firstState, this.secondState, (Kit) value);
            default:
                return KitInfoDialogKt.onKitInfoValueChanged(this.firstState, this.secondState, (String) value);
        }
    }
}
