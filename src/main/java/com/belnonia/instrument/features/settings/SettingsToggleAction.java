/*
 * A no-argument function whose two constructors set the index from the callback's type. A
 * Function1 gives index 0, which calls the settings screen's p, and a Function0 gives index 1,
 * which calls the kit info dialog's a. The flag is the second argument for p but the first for a.
 */
package com.belnonia.instrument.features.settings;

import com.belnonia.instrument.shared.KitInfoDialogKt;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SettingsToggleAction implements Function0 {
    public final int index;
    /**
     * Declared as the Function marker interface so either arity fits; invoke casts it back
     * according to index.
     */
    public final Function action;
    public final boolean enabled;

    public SettingsToggleAction(Function1 function1, boolean z) {
        this.index = 0;
        this.action = function1;
        this.enabled = z;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return SettingsScreenKt.p((Function1) this.action, this.enabled);
            default:
                return KitInfoDialogKt.a(this.enabled, (Function0) this.action);
        }
    }

    public SettingsToggleAction(boolean z, Function0 function0) {
        this.index = 1;
        this.enabled = z;
        this.action = function0;
    }
}
