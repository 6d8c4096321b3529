package com.belnonia.instrument.features.community.components;

import com.belnonia.instrument.features.community.models.PublishedKit;
import com.belnonia.instrument.features.profile.PublicProfileScreenKt;

import lambdas.Function0;
import lambdas.Function1;

/**
 * No-argument callback that passes a captured selection callback and kit to the handler selected by
 * {@code kind} (KitDetailDialogKt.onAuthorClick and PublicProfileScreenKt.onKitSelected).
 */
public final class KitNoArgLambda implements Function0 {

    public final int kind;
    public final Function1 onKitSelect;
    public final PublishedKit kit;

    public KitNoArgLambda(Function1 onKitSelect, PublishedKit kit, int kind) {
        this.kind = kind;
        this.onKitSelect = onKitSelect;
        this.kit = kit;
    }

    @Override
    public final Object invoke() {
        // Kind 0 runs onAuthorClick and any other value runs onKitSelected. Both receive the same
        // captured callback and kit unchanged.
        switch (kind) {
            case 0:
                return KitDetailDialogKt.onAuthorClick(onKitSelect, kit);
            default:
                return PublicProfileScreenKt.onKitSelected(onKitSelect, kit);
        }
    }
}
