/*
 * Binds a ProfileDiscoveryViewModel to one of four search and suggestions screen handlers, so one
 * class serves the clear, refresh and both retry actions.
 */
package com.belnonia.instrument.features.profile;

import kotlin.jvm.functions.Function0;

public final class DiscoveryActionLambda implements Function0 {
    public final int kind;
    public final ProfileDiscoveryViewModel model;
    @Override
    public final Object invoke() {
        // Kinds 0 to 2 match exactly; 3 and every other value fall through to onEmptyRetry.
        switch (this.kind) {
            case 0: return ProfileSearchScreenKt.clearSearchQuery(this.model);
            case 1: return ProfileSuggestionsScreenKt.onRefreshClicked(this.model);
            case 2: return ProfileSuggestionsScreenKt.onErrorRetry(this.model);
             default: return ProfileSuggestionsScreenKt.onEmptyRetry(this.model);
        }
    }
    public DiscoveryActionLambda(ProfileDiscoveryViewModel model, int kind) { this.kind = kind; this.model = model; }
}
