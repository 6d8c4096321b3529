/*
 * Adapts two editor field composables to Function2(Composer, Integer). Both capture the same text,
 * enabled flag, value-change callback, action callback and changed value, and forward them in that
 * order. Kind 0 renders firstFieldContent and any other kind renders secondFieldContent.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class EditProfileContentLambda implements Function2 {
    // Selects which call invoke() makes.
    public final int kind;
    public final String text;
    public final boolean enabled;
    public final Function1 onValueChange;
    public final Function0 onAction;
    public final int changed;

    /**
     * kind is taken from the last parameter, i2, while the earlier int i becomes changed; swapping
     * them would pick the wrong branch.
     */
    public EditProfileContentLambda(String str, boolean z, Function1 function1, Function0 function0, int i, int i2) {
        this.kind = i2;
        this.text = str;
        this.enabled = z;
        this.onValueChange = function1;
        this.onAction = function0;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // ((Integer) obj2).intValue() unboxes the second argument, so a null there throws
                // NullPointerException.
                return EditProfileBottomSheetKt.firstFieldContent(this.text, this.enabled, this.onValueChange, this.onAction, this.changed, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return EditProfileBottomSheetKt.secondFieldContent(this.text, this.enabled, this.onValueChange, this.onAction, this.changed, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
