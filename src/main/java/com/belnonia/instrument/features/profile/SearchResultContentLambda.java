/*
 * Two-argument composable callback that re-invokes either the compact profile card or the kit info
 * dialog with eight captured values. The constructor overload sets kind, and the fields are
 * loosely typed so one set of slots serves both calls; invoke casts each field back to the type
 * its overload stored. Only the Composer and an Integer arrive at call time.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.shared.KitInfoDialogKt;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SearchResultContentLambda implements Function2 {
    public final int kind;
    public final Object result;
    public final boolean enabled;
    public final Object onClick;
    public final Function onLongClick;
    public final boolean selected;
    public final Object modifier;
    public final int flags;
    public final int extraFlags;
    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.kind) {
            // Under kind 0, result is a ProfileSearchResult, and onClick and onLongClick are both
            // Function1.
            case 0: return ProfileCardCompactKt.profileCardCompactUpdate((ProfileSearchResult) this.result, this.enabled, (Function1) this.onClick, (Function1) this.onLongClick, this.selected, (Modifier) this.modifier, this.flags, this.extraFlags, (Composer) p0, ((Integer) p1).intValue());
             // Under kind 1, result and onClick hold the two Strings, onLongClick a Function0 and
             // modifier a Function2, and enabled and selected follow the Strings in that order.
             default: return KitInfoDialogKt.recomposeKitInfoDialog((String) this.result, (String) this.onClick, this.enabled, this.selected, (Function0) this.onLongClick, (Function2) this.modifier, this.flags, this.extraFlags, (Composer) p0, ((Integer) p1).intValue());
        }
    }
    public SearchResultContentLambda(ProfileSearchResult result, boolean enabled, Function1 onClick, Function1 onLongClick, boolean selected, Modifier modifier, int flags, int extraFlags) { this.kind = 0; this.result = result; this.enabled = enabled; this.onClick = onClick; this.onLongClick = onLongClick; this.selected = selected; this.modifier = modifier; this.flags = flags; this.extraFlags = extraFlags; }
    public SearchResultContentLambda(String result, String onClick, boolean enabled, boolean selected, Function0 onLongClick, Function2 modifier, int flags, int extraFlags) { this.kind = 1; this.result = result; this.enabled = enabled; this.onClick = onClick; this.onLongClick = onLongClick; this.selected = selected; this.modifier = modifier; this.flags = flags; this.extraFlags = extraFlags; }
}
