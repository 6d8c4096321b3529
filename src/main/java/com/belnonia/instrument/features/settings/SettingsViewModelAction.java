/*
 * Binds a SettingsViewModel into a no-argument function. Index 0 calls the settings screen's e and
 * any other index calls its m, each with the stored view model, and the result is returned.
 */
package com.belnonia.instrument.features.settings;

import kotlin.jvm.functions.Function0;

public final class SettingsViewModelAction implements Function0 {
    public final int index;
    public final SettingsViewModel model;

    public SettingsViewModelAction(SettingsViewModel settingsViewModel, int i) {
        this.index = i;
        this.model = settingsViewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return SettingsScreenKt.e(this.model);
            default:
                return SettingsScreenKt.m(this.model);
        }
    }
}
