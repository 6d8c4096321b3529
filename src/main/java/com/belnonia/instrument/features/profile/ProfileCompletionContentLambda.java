/*
 * Adapts two text field composables to Function2(Composer, Integer). Both receive the captured
 * text, change callback, modifier, changed and defaults values, then the Composer and unboxed
 * Integer. Kind 0 renders primaryFieldContent and any other kind renders secondaryFieldContent.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ProfileCompletionContentLambda implements Function2 {
    // Selects which call invoke() makes.
    public final int kind;
    public final String text;
    public final Function1 onValueChange;
    public final Modifier modifier;
    public final int changed;
    public final int defaults;

    /**
     * kind comes from the last parameter i3. For example, (s, f, m, 3, 0, 0) gives changed 3,
     * defaults 0 and the primary field branch.
     */
    public ProfileCompletionContentLambda(String str, Function1 function1, Modifier modifier, int i, int i2, int i3) {
        this.kind = i3;
        this.text = str;
        this.onValueChange = function1;
        this.modifier = modifier;
        this.changed = i;
        this.defaults = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ProfileCompletionScreenKt.primaryFieldContent(this.text, this.onValueChange, this.modifier, this.changed, this.defaults, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return ProfileCompletionScreenKt.secondaryFieldContent(this.text, this.onValueChange, this.modifier, this.changed, this.defaults, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
