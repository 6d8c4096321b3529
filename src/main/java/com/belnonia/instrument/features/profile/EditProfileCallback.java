/*
 * Single-argument callback that routes a field value into one of eight edit or completion handlers
 * on an EditProfileViewModel, chosen by kind.
 */
package com.belnonia.instrument.features.profile;

import kotlin.jvm.functions.Function1;

public final class EditProfileCallback implements Function1 {
    public final int kind;
    public final EditProfileViewModel model;
    @Override
    public final Object invoke(Object p0) {
        // Kinds 0 to 6 cast the argument to String; for example kind 3 with "x" calls
        // updateWebsite(model, "x"). Any other kind expects a SocialPlatform, so a String there
        // throws ClassCastException.
        switch (this.kind) {
            case 0: return EditProfileBottomSheetKt.updateDisplayNameFromField(this.model, (String) p0);
            case 1: return EditProfileBottomSheetKt.updateBioFromField(this.model, (String) p0);
            case 2: return ProfileCompletionScreenKt.updateAvatarUrl(this.model, (String) p0);
            case 3: return ProfileCompletionScreenKt.updateWebsite(this.model, (String) p0);
            case 4: return ProfileCompletionScreenKt.updateSocialLinkHandle(this.model, (String) p0);
            case 5: return ProfileCompletionScreenKt.updateDisplayName(this.model, (String) p0);
            case 6: return ProfileCompletionScreenKt.onDisplayNameChanged(this.model, (String) p0);
             default: return ProfileCompletionScreenKt.onSocialPlatformSelected(this.model, (SocialPlatform) p0);
        }
    }
    public EditProfileCallback(EditProfileViewModel model, int kind) { this.kind = kind; this.model = model; }
}
