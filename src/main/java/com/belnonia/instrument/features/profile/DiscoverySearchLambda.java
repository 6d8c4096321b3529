/*
 * Composable callback that draws either the clear button or the search field, both fed the same
 * view model and State.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function2;

public final class DiscoverySearchLambda implements Function2 {
    public final int kind;
    public final ProfileDiscoveryViewModel model;
    public final State state;
    @Override
    public final Object invoke(Object p0, Object p1) {
        // Kind 0 gives the clear button; any other value gives the search field, and the Integer
        // second argument is unboxed on the way.
        switch (this.kind) {
            case 0: return ProfileSearchScreenKt.buildClearButton(this.model, this.state, (Composer) p0, ((Integer) p1).intValue());
             default: return ProfileSearchScreenKt.buildSearchField(this.model, this.state, (Composer) p0, ((Integer) p1).intValue());
        }
    }
    public DiscoverySearchLambda(ProfileDiscoveryViewModel model, State state, int kind) { this.kind = kind; this.model = model; this.state = state; }
}
