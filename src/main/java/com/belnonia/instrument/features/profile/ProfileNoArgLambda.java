/*
 * Wraps three no-argument default callbacks as Function0 without captured state. Kind 0 calls
 * avatarDialogDefault, kind 1 calls editProfileDefault, and any other kind calls
 * profileCompletionDefault.
 */
package com.belnonia.instrument.features.profile;

import kotlin.jvm.functions.Function0;

public final class ProfileNoArgLambda implements Function0 {
    // Selects which call invoke() makes.
    public final int kind;

    public ProfileNoArgLambda(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AvatarDialogKt.avatarDialogDefault();
            case 1:
                return EditProfileBottomSheetKt.editProfileDefault();
            default:
                return ProfileCompletionScreenKt.profileCompletionDefault();
        }
    }
}
