/*
 * Binds a SettingsViewModel and a State into a two-argument composable function. Index 0 calls the
 * settings screen's T and any other index calls its c.
 */
package com.belnonia.instrument.features.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function2;

public final class SettingsViewModelContent implements Function2 {
    public final int index;
    public final SettingsViewModel model;
    public final State state;

    public SettingsViewModelContent(SettingsViewModel settingsViewModel, State state, int i) {
        this.index = i;
        this.model = settingsViewModel;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The int is unboxed before branching. The State object itself is passed on, so the callee
        // reads its value when it runs, not when this instance was built.
        int intValue = ((Number) obj2).intValue();
        switch (this.index) {
            case 0:
                return SettingsScreenKt.T(this.model, this.state, (Composer) obj, intValue);
            default:
                return SettingsScreenKt.c(this.model, this.state, (Composer) obj, intValue);
        }
    }
}
