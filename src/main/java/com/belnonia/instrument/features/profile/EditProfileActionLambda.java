/*
 * Zero-argument callback that triggers one of three save actions in the edit profile bottom sheet
 * for a stored EditProfileViewModel.
 */
package com.belnonia.instrument.features.profile;

import kotlin.jvm.functions.Function0;

public final class EditProfileActionLambda implements Function0 {
    public final int kind;
    public final EditProfileViewModel model;
    @Override
    public final Object invoke() {
        // Kind 2, or any value other than 0 and 1, saves the social links.
        switch (this.kind) {
            case 0: return EditProfileBottomSheetKt.saveDisplayName(this.model);
            case 1: return EditProfileBottomSheetKt.saveBio(this.model);
             default: return EditProfileBottomSheetKt.saveSocialLinksAction(this.model);
        }
    }
    public EditProfileActionLambda(EditProfileViewModel model, int kind) { this.kind = kind; this.model = model; }
}
