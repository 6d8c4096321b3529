/*
 * Zero-argument callback binding an OwnProfileViewModel to opening, dismissing or completing the
 * profile edit sheet.
 */
package com.belnonia.instrument.features.profile;

import kotlin.jvm.functions.Function0;

public final class OwnProfileActionLambda implements Function0 {
    public final int kind;
    public final OwnProfileViewModel model;
    @Override
    public final Object invoke() {
        // Kind 0 opens, 1 dismisses, and any other value runs onProfileSaved.
        switch (this.kind) {
            case 0: return ProfileScreenKt.openEditSheet(this.model);
            case 1: return ProfileScreenKt.dismissEditSheet(this.model);
             default: return ProfileScreenKt.onProfileSaved(this.model);
        }
    }
    public OwnProfileActionLambda(OwnProfileViewModel model, int kind) { this.kind = kind; this.model = model; }
}
