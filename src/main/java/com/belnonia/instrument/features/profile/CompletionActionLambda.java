/*
 * Zero-argument callback that passes one stored e.k_2 value to one of three profile handlers,
 * chosen by kind at each invocation.
 */
package com.belnonia.instrument.features.profile;

import kotlin.jvm.functions.Function0;

public final class CompletionActionLambda implements Function0 {
    public final int kind;
    public final e.k_2 state;
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: return EditProfileBottomSheetKt.launchImagePicker(this.state);
            case 1: return ProfileCompletionScreenKt.updateProfileState(this.state);
             default: return ProfileCompletionScreenKt.clearSocialLinkError(this.state);
        }
    }
    /**
     * Arguments come state first, then kind; kind 1 picks updateProfileState, and any value other
     * than 0 and 1 picks clearSocialLinkError.
     */
    public CompletionActionLambda(e.k_2 state, int kind) { this.kind = kind; this.state = state; }
}
