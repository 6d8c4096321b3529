/*
 * Zero-argument callback that pairs a PublicProfileViewModel with a State and either loads the
 * current user's profile or toggles following for the current user.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function0;

public final class PublicProfileActionLambda implements Function0 {
    public final int kind;
    public final PublicProfileViewModel model;
    public final State state;
    @Override
    public final Object invoke() {
        // Both handlers get the same view model and State; only kind 0 loads.
        switch (this.kind) {
            case 0: return PublicProfileScreenKt.loadCurrentUserProfile(this.model, this.state);
             default: return PublicProfileScreenKt.toggleFollowForCurrentUser(this.model, this.state);
        }
    }
    public PublicProfileActionLambda(PublicProfileViewModel model, State state, int kind) { this.kind = kind; this.model = model; this.state = state; }
}
