/*
 * Replays one of two composables that take a String and an int. Kind 0 renders
 * LoopsTabContentKt.invokeEmptyLoopsContent; every other value renders
 * ProfileCompletionScreenKt.ProfileSectionTitleContent.
 */
package com.belnonia.instrument.features.play.loops;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.profile.ProfileCompletionScreenKt;

import kotlin.jvm.functions.Function2;

public final class TextContentLambda implements Function2 {
    // Selects which composable invoke() forwards to.
    public final int kind;
    public final String title;
    public final int index;

    /**
     * kind comes last in the parameter list but decides which target receives title and index.
     */
    public TextContentLambda(final String title, final int index, final int kind) {
        this.kind = kind;
        this.title = title;
        this.index = index;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                // Any kind except 0 lands here, so kinds 1 and 7, for example, behave the same.
                return ProfileCompletionScreenKt.ProfileSectionTitleContent(this.title, this.index, (Composer) o, (int) o2);
            }
            case 0: {
                return LoopsTabContentKt.invokeEmptyLoopsContent(this.title, this.index, (Composer) o, (int) o2);
            }
        }
    }
}
