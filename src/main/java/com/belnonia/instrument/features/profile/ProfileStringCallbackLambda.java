/*
 * Forwards incoming String input to one captured Function1 through a screen-specific helper. Kind
 * 0 uses EditProfileBottomSheetKt, and any other kind uses ProfileCompletionScreenKt.
 */
package com.belnonia.instrument.features.profile;

import kotlin.jvm.functions.Function1;

public final class ProfileStringCallbackLambda implements Function1 {
    // Selects which call invoke() makes.
    public final int kind;
    public final Function1 callback;

    public ProfileStringCallbackLambda(Function1 function1, int i) {
        this.kind = i;
        this.callback = function1;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The incoming String goes first and the captured callback second, the reverse of
                // the constructor's order.
                return EditProfileBottomSheetKt.onTextInput((String) obj, this.callback);
            default:
                return ProfileCompletionScreenKt.onTextInput((String) obj, this.callback);
        }
    }
}
