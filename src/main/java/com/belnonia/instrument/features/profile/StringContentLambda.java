/*
 * Two-argument composable callback that re-invokes an avatar section, in the edit sheet or on the
 * completion screen, or the image picker presets content. The single constructor takes kind
 * explicitly, so the caller must pair kind with matching text and onAction types.
 */
package com.belnonia.instrument.features.profile;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.create.edit.ImagePickerDialogKt;

import java.util.List;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class StringContentLambda implements Function2 {
    public final int kind;
    public final Object text;
    public final boolean enabled;
    public final Function onAction;
    public final int index;
    @Override
    public final Object invoke(Object p0, Object p1) {
        // Kinds 0 and 1 need a String and a Function0; any other kind needs a List and a
        // Function1, or the casts throw ClassCastException.
        switch (this.kind) {
            case 0: return EditProfileBottomSheetKt.invokeAvatarSection((String) this.text, this.enabled, (Function0) this.onAction, this.index, (Composer) p0, ((Integer) p1).intValue());
            case 1: return ProfileCompletionScreenKt.avatarSection((String) this.text, this.enabled, (Function0) this.onAction, this.index, (Composer) p0, ((Integer) p1).intValue());
             default: return ImagePickerDialogKt.rebuildPresetsContent((List) this.text, this.enabled, (Function1) this.onAction, this.index, (Composer) p0, ((Integer) p1).intValue());
        }
    }
    public StringContentLambda(Object text, boolean enabled, Function onAction, int index, int kind) { this.kind = kind; this.text = text; this.enabled = enabled; this.onAction = onAction; this.index = index; }
}
