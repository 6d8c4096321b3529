/*
 * Zero-argument callback that hands a stored MutableState to one of three dismiss-style handlers
 * on the completion or public profile screen.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class StateActionLambda implements Function0 {
    public final int kind;
    public final MutableState state;
    @Override
    public final Object invoke() {
        // Kinds 0 and 1 differ only in the handler called; any other value reaches
        // dismissAvatarDialog.
        switch (this.kind) {
            case 0: return ProfileCompletionScreenKt.dismissState(this.state);
            case 1: return ProfileCompletionScreenKt.dismissSocialPicker(this.state);
             default: return PublicProfileScreenKt.dismissAvatarDialog(this.state);
        }
    }
    public StateActionLambda(MutableState state, int kind) { this.kind = kind; this.state = state; }
}
