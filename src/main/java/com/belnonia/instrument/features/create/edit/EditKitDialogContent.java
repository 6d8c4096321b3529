/*
 * Holds the arguments for one of three dialog or row recompositions. When given a Composer and
 * Integer flags, it forwards them together with the captured changed and defaults values. Each
 * constructor sets kind itself, so the constructor used decides the target: the List one gives
 * kind 1, the String-first one kind 0 and the ImageVector one kind 2. The three Object slots mean
 * different things per kind, and the casts in invoke rely on the exact field each constructor
 * fills.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;
import com.belnonia.instrument.features.settings.SettingsScreenKt;

import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class EditKitDialogContent implements Function2 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    /**
     * Holds the List for kind 1, the dismiss Function0 for kind 0 and the ImageVector for kind 2.
     */
    public final Object first;
    /**
     * Holds the second Function1 for kind 1 but a String title for kinds 0 and 2.
     */
    public final Object second;
    /**
     * Holds a Set for kind 1 and a String for kinds 0 and 2.
     */
    public final Object third;
    public final boolean flag;
    /**
     * The one typed callback, passed to every target, though at a different argument position for
     * kind 2.
     */
    public final Function1 callback;
    public final int changed;
    public final int defaults;

    /**
     * Sets kind 1. Note that secondCallback lands in second, while callback keeps the first
     * Function1.
     */
    public EditKitDialogContent(List list, Function1 callback, Set set, boolean flag, Function1 secondCallback, int changed, int defaults) {
        this.kind = 1;
        this.first = list;
        this.callback = callback;
        this.third = set;
        this.flag = flag;
        this.second = secondCallback;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object flags) {
        switch (this.kind) {
            case 0:
                // For kind 0, second is passed before first, so the title goes ahead of the
                // dismiss action, as the kind 0 constructor stored them.
                return BackgroundPickerDialogKt.recomposeBackgroundPickerDialog((String) this.second, (Function0) this.first, this.callback, this.flag, (String) this.third, this.changed, this.defaults, (Composer) composer, ((Integer) flags).intValue());
            case 1:
                return LoopsTabContentKt.recomposeLoopsList((List) this.first, this.callback, (Set) this.third, this.flag, (Function1) this.second, this.changed, this.defaults, (Composer) composer, ((Integer) flags).intValue());
            default:
                return SettingsScreenKt.recomposeSettingsSwitchRow((ImageVector) this.first, (String) this.second, (String) this.third, this.flag, this.callback, this.changed, this.defaults, (Composer) composer, ((Integer) flags).intValue());
        }
    }

    /**
     * Sets kind 0 and stores title in second and onDismiss in first, the reverse of their
     * parameter order.
     */
    public EditKitDialogContent(String title, Function0 onDismiss, Function1 callback, boolean flag, String text, int changed, int defaults) {
        this.kind = 0;
        this.second = title;
        this.first = onDismiss;
        this.callback = callback;
        this.flag = flag;
        this.third = text;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Sets kind 2, with the slots filled in parameter order.
     */
    public EditKitDialogContent(ImageVector imageVector, String title, String text, boolean flag, Function1 callback, int changed, int defaults) {
        this.kind = 2;
        this.first = imageVector;
        this.second = title;
        this.third = text;
        this.flag = flag;
        this.callback = callback;
        this.changed = changed;
        this.defaults = defaults;
    }
}
