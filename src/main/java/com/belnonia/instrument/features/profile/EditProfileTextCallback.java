/*
 * Two-string callback that updates a social link on an EditProfileViewModel, either locally in the
 * bottom sheet or on the completion screen.
 */
package com.belnonia.instrument.features.profile;

import kotlin.jvm.functions.Function2;

public final class EditProfileTextCallback implements Function2 {
    public final int kind;
    public final EditProfileViewModel model;
    @Override
    public final Object invoke(Object p0, Object p1) {
        // Only kind 0 takes the bottom sheet path; both strings are passed on in the order
        // received.
        switch (this.kind) {
            case 0: return EditProfileBottomSheetKt.updateSocialLinkLocal(this.model, (String) p0, (String) p1);
             default: return ProfileCompletionScreenKt.updateSocialLink(this.model, (String) p0, (String) p1);
        }
    }
    public EditProfileTextCallback(EditProfileViewModel model, int kind) { this.kind = kind; this.model = model; }
}
