/*
 * Binds a Context and a MutableState into a two-argument composable function for the settings
 * screen. Index 0 calls w and any other index calls i, each with the context, the state, the
 * call's Composer and its unboxed int.
 */
package com.belnonia.instrument.features.settings;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function2;

public final class SettingsContextContent implements Function2 {
    public final int index;
    public final Context context;
    public final MutableState state;

    public SettingsContextContent(Context context, MutableState mutableState, int i) {
        this.index = i;
        this.context = context;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.index) {
            case 0:
                Composer composer = (Composer) obj;
                // Each branch unboxes the second argument itself, so a non-Number value throws
                // ClassCastException in whichever branch runs.
                int intValue = ((Number) obj2).intValue();
                return SettingsScreenKt.w(this.context, this.state, composer, intValue);
            default:
                Composer composer2 = (Composer) obj;
                int intValue2 = ((Number) obj2).intValue();
                return SettingsScreenKt.i(this.context, this.state, composer2, intValue2);
        }
    }
}
