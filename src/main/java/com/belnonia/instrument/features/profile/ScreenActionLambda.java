/*
 * Zero-argument callback that passes a stored s3.c0_2 to a back-navigation handler on the profile
 * or search screen, or to onFirstLoginCompleted.
 */
package com.belnonia.instrument.features.profile;

import kotlin.jvm.functions.Function0;

public final class ScreenActionLambda implements Function0 {
    public final int kind;
    public final s3.c0_2 state;
    @Override
    public final Object invoke() {
        // Kinds 0 and 1 call two different navigateBack methods with the same argument.
        switch (this.kind) {
            case 0: return ProfileScreenKt.navigateBack(this.state);
            case 1: return ProfileSearchScreenKt.navigateBack(this.state);
             default: return ProfileSuggestionsScreenKt.onFirstLoginCompleted(this.state);
        }
    }
    public ScreenActionLambda(s3.c0_2 state, int kind) { this.kind = kind; this.state = state; }
}
