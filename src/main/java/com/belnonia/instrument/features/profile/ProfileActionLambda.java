/*
 * Zero-argument callback that runs one of two profile screen handlers on a stored AuthViewModel.
 */
package com.belnonia.instrument.features.profile;

import com.belnonia.instrument.features.auth.AuthViewModel;

import kotlin.jvm.functions.Function0;

public final class ProfileActionLambda implements Function0 {
    public final int kind;
    public final AuthViewModel model;
    @Override
    public final Object invoke() {
        // Kind 0 reports sign-in success; any other value, such as 7, signs out.
        switch (this.kind) {
            case 0: return ProfileScreenKt.onSignInSuccess(this.model);
             default: return ProfileScreenKt.signOut(this.model);
        }
    }
    public ProfileActionLambda(AuthViewModel model, int kind) { this.kind = kind; this.model = model; }
}
