/*
 * Holds the full argument list for the kit detail content and replays it when the content is
 * composed, adding only the Composer and changed integer from the call. Both kinds forward the
 * same kit, selection callback, two flags and six action callbacks in the same order. They differ
 * only in how holder is read: as a Modifier for kind 0 and as a ScrollState for any other kind.
 */
package com.belnonia.instrument.features.community.components;

import androidx.compose.foundation.ScrollState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.features.community.models.PublishedKit;

import lambdas.Function0;
import lambdas.Function1;
import lambdas.Function2;

/**
 * Composable content that renders the kit details from the captured arguments, either with a
 * modifier (KitDetailDialogKt.kitDetailContent, kind 0) or with a scroll state
 * (KitDetailDialogKt.scrollableKitContent).
 */
public final class ScrollableKitLambda implements Function2 {

    public final int kind;
    /**
     * Typed Object because its meaning depends on kind; a holder of the wrong type throws
     * ClassCastException when invoke casts it.
     */
    public final Object holder;
    public final PublishedKit kit;
    public final Function1 onSelect;
    public final Function0 actionOne;
    public final Function0 actionTwo;
    public final Function0 actionThree;
    public final Function0 actionFour;
    public final Function0 actionFive;
    public final Function0 actionSix;
    public final boolean expanded;
    public final boolean loading;

    /**
     * The parameter order, with expanded and loading between actionOne and actionTwo, matches the
     * order both targets receive the values in, so the six actions are told apart only by
     * position.
     */
    public ScrollableKitLambda(Object holder, PublishedKit kit, Function1 onSelect, Function0 actionOne, boolean expanded, boolean loading, Function0 actionTwo, Function0 actionThree, Function0 actionFour, Function0 actionFive, Function0 actionSix, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.kit = kit;
        this.onSelect = onSelect;
        this.actionOne = actionOne;
        this.expanded = expanded;
        this.loading = loading;
        this.actionTwo = actionTwo;
        this.actionThree = actionThree;
        this.actionFour = actionFour;
        this.actionFive = actionFive;
        this.actionSix = actionSix;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0: {
                Modifier target = (Modifier) holder;
                Composer composer = (Composer) first;
                int changed = (int) second;
                return KitDetailDialogKt.kitDetailContent(target, kit, onSelect, actionOne, expanded, loading, actionTwo, actionThree, actionFour, actionFive, actionSix, composer, changed);
            }
            default: {
                ScrollState target = (ScrollState) holder;
                Composer composer = (Composer) first;
                int changed = (int) second;
                return KitDetailDialogKt.scrollableKitContent(target, kit, onSelect, actionOne, expanded, loading, actionTwo, actionThree, actionFour, actionFive, actionSix, composer, changed);
            }
        }
    }
}
