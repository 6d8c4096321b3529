/*
 * Turns focus changes into calls on three profile completion field handlers. Each handler receives
 * the same captured b0_2 value and BringIntoViewRequester together with the new FocusState. Kind
 * 0, kind 1 or any other kind picks the handler.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.foundation.relocation.BringIntoViewRequester;
import androidx.compose.ui.focus.FocusState;

import kotlin.jvm.functions.Function1;
import ld.b0_2;

public final class ProfileFocusChangeLambda implements Function1 {
    // Selects which call invoke() makes.
    public final int kind;
    public final b0_2 scope;
    public final BringIntoViewRequester requester;

    public ProfileFocusChangeLambda(b0_2 scope, BringIntoViewRequester bringIntoViewRequester, int i) {
        this.kind = i;
        this.scope = scope;
        this.requester = bringIntoViewRequester;
    }

    @Override
    public final Object invoke(Object obj) {
        // The cast runs before the switch, so a non-FocusState argument throws ClassCastException
        // whatever the kind.
        FocusState focusState = (FocusState) obj;
        switch (this.kind) {
            case 0:
                return ProfileCompletionScreenKt.onFieldFocusChanged(this.scope, this.requester, focusState);
            case 1:
                return ProfileCompletionScreenKt.onNextFieldFocusChanged(this.scope, this.requester, focusState);
            default:
                return ProfileCompletionScreenKt.onLastFieldFocusChanged(this.scope, this.requester, focusState);
        }
    }
}
