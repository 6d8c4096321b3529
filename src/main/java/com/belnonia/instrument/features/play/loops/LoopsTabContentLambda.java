/*
 * Captures two flags and a count so that Compose can later render
 * LoopsTabContentKt.invokeLoopBottomBadges with them, passing its own Composer and int flag
 * through.
 */
package com.belnonia.instrument.features.play.loops;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class LoopsTabContentLambda implements Function2 {
    public final boolean hasAccess;
    public final boolean selected;
    public final int count;

    /**
     * Takes count first, while invoke passes it last, after hasAccess and selected.
     */
    public LoopsTabContentLambda(final int count, final boolean hasAccess, final boolean selected) {
        this.hasAccess = hasAccess;
        this.selected = selected;
        this.count = count;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        return LoopsTabContentKt.invokeLoopBottomBadges(this.hasAccess, this.selected, this.count, (Composer) o, (int) o2);
    }
}
