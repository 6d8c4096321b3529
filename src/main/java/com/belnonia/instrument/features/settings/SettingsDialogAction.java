/*
 * A no-argument function whose three untyped slots are read differently by index. For index 0 they
 * are two callbacks and a ColorTheme, passed to the settings screen's h. For any other index they
 * are three MutableStates, passed to the kit info dialog's e, and callback is cast to Function0 or
 * Function2 to match.
 */
package com.belnonia.instrument.features.settings;

import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.core.ui.theme.ColorTheme;
import com.belnonia.instrument.shared.KitInfoDialogKt;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingsDialogAction implements Function0 {
    public final int index;
    public final boolean enabled;
    /**
     * Typed as the Kotlin Function marker interface so it can hold either a Function0 or a
     * Function2.
     */
    public final Function callback;
    /**
     * first, second and third must be built to suit index. A mismatch throws ClassCastException
     * only when invoke runs.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public SettingsDialogAction(boolean z, Function function, Object obj, Object obj2, Object obj3, int i) {
        this.index = i;
        this.enabled = z;
        this.callback = function;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return SettingsScreenKt.h(this.enabled, (Function0) this.callback, (Function0) this.first, (Function1) this.second, (ColorTheme) this.third);
            default:
                return KitInfoDialogKt.e(this.enabled, (Function2) this.callback, (MutableState) this.first, (MutableState) this.second, (MutableState) this.third);
        }
    }
}
