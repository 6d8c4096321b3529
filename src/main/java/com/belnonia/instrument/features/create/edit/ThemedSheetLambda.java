/*
 * Captures the arguments of three different composable calls: image upload content, a social link
 * field and theme settings. Invoke replays one of them with a Composer and change flags. Each
 * constructor fixes its variant. The Object fields theme, pad and label hold different types per
 * variant and are cast back in invoke, while flag and count keep their types throughout.
 */
package com.belnonia.instrument.features.create.edit;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.belnonia.instrument.core.ui.theme.ColorTheme;
import com.belnonia.instrument.features.create.EditablePad;
import com.belnonia.instrument.features.profile.EditProfileBottomSheetKt;
import com.belnonia.instrument.features.settings.SettingsScreenKt;

import da.c_2;

import ra.l_2;
import ra.p_2;

public final class ThemedSheetLambda implements p_2 {
    public final int variant;
    public final Object theme;
    public final boolean flag;
    public final Object pad;
    /**
     * Holds an a_2 for variants 0 and 2 and an l_2 for variant 1.
     */
    public final c_2 callback;
    public final Object label;
    public final int count;

    /**
     * Variant 0 keeps the Context in theme and the EditablePad in pad.
     */
    public ThemedSheetLambda(Context context, EditablePad editablePad, boolean flag, String label, ra.a_2 callback, int count) {
        this.variant = 0;
        this.theme = context;
        this.flag = flag;
        this.pad = editablePad;
        this.callback = callback;
        this.label = label;
        this.count = count;
    }

    /**
     * Variant 1 keeps the ImageVector in theme and the text in pad; label stays the label.
     */
    public ThemedSheetLambda(String label, ImageVector imageVector, String text, boolean flag, l_2 callback, int count) {
        this.variant = 1;
        this.label = label;
        this.theme = imageVector;
        this.pad = text;
        this.flag = flag;
        this.callback = callback;
        this.count = count;
    }

    /**
     * Variant 2 stores the first action in callback, the change callback in pad and the second
     * action in label.
     */
    public ThemedSheetLambda(int count, ColorTheme colorTheme, ra.a_2 firstAction, ra.a_2 secondAction, l_2 onChange, boolean flag) {
        this.variant = 2;
        this.theme = colorTheme;
        this.flag = flag;
        this.pad = onChange;
        this.callback = firstAction;
        this.label = secondAction;
        this.count = count;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Only 0 and 1 have their own cases, so any other stored value reaches the theme settings
        // call. The three constructors only ever set 0, 1 or 2.
        switch (this.variant) {
            case 0: {
                Context context = (Context) this.theme;
                EditablePad editablePad = (EditablePad) this.pad;
                String label = (String) this.label;
                ra.a_2 callback = (ra.a_2) this.callback;
                int count = this.count;
                Composer composer = (Composer) p1;
                int changed = (Integer) p2;
                return ImagePickerDialogKt.rebuildImageUploadContent(context, editablePad, this.flag, label, callback, count, composer, changed);
            }
            case 1: {
                String label = (String) this.label;
                ImageVector imageVector = (ImageVector) this.theme;
                String text = (String) this.pad;
                boolean flag = this.flag;
                l_2 callback = (l_2) this.callback;
                int count = this.count;
                Composer composer = (Composer) p1;
                int changed = (Integer) p2;
                return EditProfileBottomSheetKt.invokeSocialLinkField(label, imageVector, text, flag, callback, count, composer, changed);
            }
            default: {
                ColorTheme colorTheme = (ColorTheme) this.theme;
                boolean flag = this.flag;
                ra.a_2 firstAction = (ra.a_2) this.callback;
                int count = this.count;
                Composer composer = (Composer) p1;
                int changed = (Integer) p2;
                // The argument order differs from field order. The change callback from pad comes
                // before the first action, and the second action from label comes last.
                return SettingsScreenKt.recomposeThemeSettings(colorTheme, flag, (l_2) this.pad, firstAction, (ra.a_2) this.label, count, composer, changed);
            }
        }
    }
}
