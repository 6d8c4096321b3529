/*
 * Adapts two Map-driven composables to Function2(Composer, Integer), forwarding the captured map,
 * modifier, changed and defaults values. Kind 0 renders secondEntriesContent, and any other kind
 * renders firstEntriesContent.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import java.util.Map;

import kotlin.jvm.functions.Function2;

public final class ProfileComponentsContentLambda implements Function2 {
    // Selects which call invoke() makes.
    public final int kind;
    public final Map values;
    public final Modifier modifier;
    public final int changed;
    public final int defaults;

    /**
     * As in the other content adapters, kind is the final int and the two before it are changed
     * and defaults.
     */
    public ProfileComponentsContentLambda(Map map, Modifier modifier, int i, int i2, int i3) {
        this.kind = i3;
        this.values = map;
        this.modifier = modifier;
        this.changed = i;
        this.defaults = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ProfileComponentsKt.secondEntriesContent(this.values, this.modifier, this.changed, this.defaults, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return ProfileComponentsKt.firstEntriesContent(this.values, this.modifier, this.changed, this.defaults, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
