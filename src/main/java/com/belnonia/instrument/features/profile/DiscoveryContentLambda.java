/*
 * Three-argument composable callback holding six captured values for either the profile completion
 * layout or the search results grid. The constructor overload fixes kind, and some fields change
 * meaning between the two: source and catalog hold different types per kind, and invoke casts them
 * back to match. The three call arguments supply the layout scope or padding, the Composer and an
 * Integer.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.lazy.grid.LazyGridState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function3;

public final class DiscoveryContentLambda implements Function3 {
    public final int kind;
    public final State state;
    public final Object source;
    public final State flag;
    public final State state2;
    public final Object catalog;
    public final ViewModel model;
    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        switch (this.kind) {
            // Kind 0 comes only from the first constructor, so source is an e.k_2 and catalog a
            // State here.
            case 0: return ProfileCompletionScreenKt.profileCompletionLayout((e.k_2) this.source, this.state, this.flag, (EditProfileViewModel) this.model, this.state2, (State) this.catalog, (BoxWithConstraintsScope) p0, (Composer) p1, ((Integer) p2).intValue());
             // Here source is a LazyGridState and catalog an s3.c0_2, and the first argument is
             // PaddingValues rather than a layout scope.
             default: return ProfileSearchScreenKt.buildResultsGrid(this.state, (LazyGridState) this.source, this.flag, (s3.c0_2) this.catalog, (ProfileDiscoveryViewModel) this.model, this.state2, (PaddingValues) p0, (Composer) p1, ((Integer) p2).intValue());
        }
    }
    public DiscoveryContentLambda(e.k_2 source, State state, State flag, EditProfileViewModel model, State state2, State catalog) { this.kind = 0; this.source = source; this.state = state; this.flag = flag; this.model = model; this.state2 = state2; this.catalog = catalog; }
    public DiscoveryContentLambda(State state, LazyGridState source, State flag, s3.c0_2 catalog, ProfileDiscoveryViewModel model, State state2) { this.kind = 1; this.state = state; this.source = source; this.flag = flag; this.catalog = catalog; this.model = model; this.state2 = state2; }
}
