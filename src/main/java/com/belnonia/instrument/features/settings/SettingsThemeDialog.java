/*
 * A two-argument composable function used for two different dialogs, whose untyped slots first,
 * second and third hold different types depending on index. The six-argument constructor takes an
 * explicit index and stores a ColorTheme and two callbacks; index 0 reads them for the settings
 * screen's q and index 1 for its a. The five-argument constructor always sets index 2 and stores
 * two strings and a launcher for the background picker dialog's e. Because the default branch
 * reads first and second as Strings, only the five-argument constructor yields a usable instance
 * for any index other than 0 or 1.
 */
package com.belnonia.instrument.features.settings;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.core.ui.theme.ColorTheme;
import com.belnonia.instrument.features.create.edit.BackgroundPickerDialogKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingsThemeDialog implements Function2 {
    public final int index;
    public final boolean enabled;
    public final Function0 action;
    // Holds the color theme or the background picker launcher, depending on index
    public final Object third;
    /**
     * Holds a Function0 for indices 0 and 1, and a String for the picker branch.
     */
    public final Object first;
    public final Object second;

    /**
     * Parameters arrive in a different order from the fields: the ColorTheme goes to third, the
     * second Function0 to first and the Function1 to second.
     */
    public SettingsThemeDialog(int i, ColorTheme colorTheme, Function0 function0, Function0 function02, Function1 function1, boolean z) {
        this.index = i;
        this.third = colorTheme;
        this.action = function0;
        this.first = function02;
        this.second = function1;
        this.enabled = z;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.index) {
            case 0:
                Composer composer = (Composer) obj;
                int intValue = ((Number) obj2).intValue();
                // Indices 0 and 1 pass the same seven arguments in the same order and differ only
                // in which function they call.
                return SettingsScreenKt.q(this.enabled, this.action, (Function0) this.first, (Function1) this.second, (ColorTheme) this.third, composer, intValue);
            case 1:
                Composer composer2 = (Composer) obj;
                int intValue2 = ((Number) obj2).intValue();
                return SettingsScreenKt.a(this.enabled, this.action, (Function0) this.first, (Function1) this.second, (ColorTheme) this.third, composer2, intValue2);
            default:
                String str = (String) this.first;
                String str2 = (String) this.second;
                // This cast only succeeds on an instance from the five-argument constructor, since
                // the other constructor stores a ColorTheme here.
                e.k_2 launcher = (e.k_2) this.third;
                Composer composer3 = (Composer) obj;
                int intValue3 = ((Number) obj2).intValue();
                return BackgroundPickerDialogKt.e(str, str2, launcher, this.enabled, this.action, composer3, intValue3);
        }
    }

    /**
     * Fixes index to 2, which invoke sends to the default branch. The boolean and the callback go
     * to the same fields that the other constructor uses.
     */
    public SettingsThemeDialog(String str, String str2, e.k_2 launcher, boolean z, Function0 function0) {
        this.index = 2;
        this.first = str;
        this.second = str2;
        this.third = launcher;
        this.enabled = z;
        this.action = function0;
    }
}
