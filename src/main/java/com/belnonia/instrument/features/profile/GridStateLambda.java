/*
 * Zero-argument supplier that either reads layout info from a LazyGridState or counts the items in
 * a List, depending on kind.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.foundation.lazy.grid.LazyGridState;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class GridStateLambda implements Function0 {
    public final int kind;
    public final Object source;
    @Override
    public final Object invoke() {
        // The untyped source must match kind: a List stored under kind 0 fails the LazyGridState
        // cast.
        switch (this.kind) {
            case 0: return ProfileSearchScreenKt$ProfileSearchScreen$4$1.readLayoutInfo((LazyGridState) this.source);
             default: return PublicProfileScreenKt.countListItems((List) this.source);
        }
    }
    public GridStateLambda(Object source, int kind) { this.kind = kind; this.source = source; }
}
