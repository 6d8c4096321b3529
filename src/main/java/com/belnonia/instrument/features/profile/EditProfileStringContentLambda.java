/*
 * Adapts eight composables that each take a single String to Function2(Composer, Integer). Kinds 0
 * to 2 use EditProfileBottomSheetKt, kinds 3 to 6 use ProfileCompletionScreenKt, and every other
 * kind uses ProfileComponentsKt. Each branch passes the captured text, then the Composer and the
 * unboxed Integer.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class EditProfileStringContentLambda implements Function2 {
    // Selects which call invoke() makes.
    public final int kind;
    public final String text;

    public EditProfileStringContentLambda(String str, int i) {
        this.kind = i;
        this.text = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The numbering does not follow the target names. For example, kind 2 renders
        // EditProfileBottomSheetKt.firstTextContent, and kind 4 renders
        // ProfileCompletionScreenKt.firstTextContent.
        switch (this.kind) {
            case 0:
                return EditProfileBottomSheetKt.secondTextContent(this.text, (Composer) obj, ((Integer) obj2).intValue());
            case 1:
                return EditProfileBottomSheetKt.thirdTextContent(this.text, (Composer) obj, ((Integer) obj2).intValue());
            case 2:
                return EditProfileBottomSheetKt.firstTextContent(this.text, (Composer) obj, ((Integer) obj2).intValue());
            case 3:
                return ProfileCompletionScreenKt.secondTextContent(this.text, (Composer) obj, ((Integer) obj2).intValue());
            case 4:
                return ProfileCompletionScreenKt.firstTextContent(this.text, (Composer) obj, ((Integer) obj2).intValue());
            case 5:
                return ProfileCompletionScreenKt.fourthTextContent(this.text, (Composer) obj, ((Integer) obj2).intValue());
            case 6:
                return ProfileCompletionScreenKt.thirdTextContent(this.text, (Composer) obj, ((Integer) obj2).intValue());
            // Kind 7 and any unlisted value fall through to ProfileComponentsKt.firstTextContent.
            default:
                return ProfileComponentsKt.firstTextContent(this.text, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
