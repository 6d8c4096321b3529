/*
 * Adapts fourteen capture-free composable singletons to Function2(Composer, Integer). The only
 * state is kind, so every instance with the same kind behaves identically. Kind 0 targets the
 * avatar dialog, 1 to 3 the edit profile sheet, 4 to 6 profile completion, 7 profile components, 8
 * to 11 profile search, and 12 and everything else profile suggestions.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class ProfileComposableSingletonLambda implements Function2 {
    // Selects which call invoke() makes.
    public final int kind;

    public ProfileComposableSingletonLambda(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object t, Object t2) {
        // Each branch unboxes t2, so a null Integer throws NullPointerException whichever kind is
        // selected.
        switch (this.kind) {
            case 0:
                return ComposableSingletons$AvatarDialogKt.firstContent((Composer) t, ((Integer) t2).intValue());
            case 1:
                return ComposableSingletons$EditProfileBottomSheetKt.firstContent((Composer) t, ((Integer) t2).intValue());
            case 2:
                return ComposableSingletons$EditProfileBottomSheetKt.thirdContent((Composer) t, ((Integer) t2).intValue());
            case 3:
                return ComposableSingletons$EditProfileBottomSheetKt.secondContent((Composer) t, ((Integer) t2).intValue());
            case 4:
                return ComposableSingletons$ProfileCompletionScreenKt.secondContent((Composer) t, ((Integer) t2).intValue());
            case 5:
                return ComposableSingletons$ProfileCompletionScreenKt.thirdContent((Composer) t, ((Integer) t2).intValue());
            case 6:
                return ComposableSingletons$ProfileCompletionScreenKt.firstContent((Composer) t, ((Integer) t2).intValue());
            case 7:
                return ComposableSingletons$ProfileComponentsKt.firstContent((Composer) t, ((Integer) t2).intValue());
            case 8:
                return ComposableSingletons$ProfileSearchScreenKt.thirdContent((Composer) t, ((Integer) t2).intValue());
            case 9:
                return ComposableSingletons$ProfileSearchScreenKt.secondContent((Composer) t, ((Integer) t2).intValue());
            case 10:
                return ComposableSingletons$ProfileSearchScreenKt.fourthContent((Composer) t, ((Integer) t2).intValue());
            case 11:
                return ComposableSingletons$ProfileSearchScreenKt.firstContent((Composer) t, ((Integer) t2).intValue());
            case 12:
                return ComposableSingletons$ProfileSuggestionsScreenKt.secondContent((Composer) t, ((Integer) t2).intValue());
            // Kind 13 and any unlisted value render ProfileSuggestionsScreenKt's firstContent.
            default:
                return ComposableSingletons$ProfileSuggestionsScreenKt.firstContent((Composer) t, ((Integer) t2).intValue());
        }
    }
}
