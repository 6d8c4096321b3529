/*
 * Binds a MutableState and a read-only State into a two-argument composable function shared by the
 * settings screen and the expandable search bar. Indices 0 to 3 call settings screen functions,
 * and index 4 or any other value calls a search bar function. The two constructors take the same
 * pair in either order and store them in the same fields, so the constructor used makes no
 * difference to invoke.
 */
package com.belnonia.instrument.features.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.belnonia.instrument.shared.ExpandableSearchBarKt;

import kotlin.jvm.functions.Function2;

public final class SettingsSearchContent implements Function2 {
    public final int index;
    public final MutableState state;
    /**
     * Always passed after the MutableState, whichever constructor set it.
     */
    public final State state1;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int intValue = ((Number) obj2).intValue();
        switch (this.index) {
            case 0:
                return SettingsScreenKt.H(this.state, this.state1, (Composer) obj, intValue);
            case 1:
                return SettingsScreenKt.N(this.state, this.state1, (Composer) obj, intValue);
            case 2:
                return SettingsScreenKt.u(this.state, this.state1, (Composer) obj, intValue);
            case 3:
                return SettingsScreenKt.r(this.state, this.state1, (Composer) obj, intValue);
            case 4:
                return ExpandableSearchBarKt.e(this.state, this.state1, (Composer) obj, intValue);
            default:
                return ExpandableSearchBarKt.l(this.state, this.state1, (Composer) obj, intValue);
        }
    }

    public SettingsSearchContent(MutableState mutableState, State state, int i) {
        this.index = i;
        this.state = mutableState;
        this.state1 = state;
    }

    /**
     * Same effect as the other constructor; only the parameter order differs.
     */
    public SettingsSearchContent(State state, MutableState mutableState, int i) {
        this.index = i;
        this.state1 = state;
        this.state = mutableState;
    }
}
