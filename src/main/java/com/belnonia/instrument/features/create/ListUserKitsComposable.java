/*
 * Bundles two captured values and an int into a two-argument callback that takes a Composer and an
 * Integer flags value. It hands all five to one of eight recompose functions, chosen by kind.
 * Kinds 0 to 6 each name one target, and any other kind, negatives included, reaches
 * recomposeMusicSelectorDialog. The captured objects are held untyped and cast only when invoked,
 * so the caller must pair each kind with values of the types its target expects.
 */
package com.belnonia.instrument.features.create;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.auth.User;
import com.belnonia.instrument.features.create.edit.ImagePickerDialogKt;
import com.belnonia.instrument.features.create.edit.PadValidationDialogKt;
import com.belnonia.instrument.features.create.edit.PresetImage;
import com.belnonia.instrument.features.play.audio.AudioSubTab;
import com.belnonia.instrument.features.play.audio.AudioTabContentKt;
import com.belnonia.instrument.features.play.instrument.MusicSelectorDialogKt;
import com.belnonia.instrument.features.profile.ProfileCompletionScreenKt;
import com.belnonia.instrument.features.profile.ProfileComponentsKt;
import com.belnonia.instrument.features.profile.SocialPlatform;
import com.belnonia.instrument.features.settings.SettingsScreenKt;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import s3.c0_2;

public final class ListUserKitsComposable implements Function2 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    /**
     * Held as Object, so its runtime type must match the first parameter of the chosen target, for
     * example a User for kind 0 or a PresetImage for kind 1.
     */
    public final Object first;
    /**
     * Also untyped: a c0_2 for kind 0, a Function0 for kinds 1 to 3, a String for kind 4, a
     * Function2 for kind 5 and a Function1 for kind 6 and above.
     */
    public final Object second;
    /**
     * Passed unchanged as the third argument of every target, just ahead of the Composer.
     */
    public final int changed;

    /**
     * The parameter order (changed, first, kind, second) differs from the field order, so callers
     * must follow this signature, not the field layout.
     */
    public ListUserKitsComposable(int changed, Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object flags) {
        // Each branch unboxes flags with intValue, so a null Integer throws NullPointerException
        // before the target runs.
        switch (this.kind) {
            case 0:
                return ListUserKitsScreenKt.userHeaderScoped((User) this.first, (c0_2) this.second, this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 1:
                return ImagePickerDialogKt.recomposePresetImageOption((PresetImage) this.first, (Function0) this.second, this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 2:
                return PadValidationDialogKt.recomposePadValidationDialog((List) this.first, (Function0) this.second, this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 3:
                return ProfileCompletionScreenKt.recomposeSocialPlatformButton((SocialPlatform) this.first, (Function0) this.second, this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 4:
                return ProfileComponentsKt.recomposeProfileInfoRow((String) this.first, (String) this.second, this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 5:
                return SettingsScreenKt.recomposeSettingsSection((String) this.first, (Function2) this.second, this.changed, (Composer) composer, ((Integer) flags).intValue());
            case 6:
                return AudioTabContentKt.recomposeAudioSubTabSelector((AudioSubTab) this.first, (Function1) this.second, this.changed, (Composer) composer, ((Integer) flags).intValue());
            // Catches kind 7 and every unlisted value; here first must be a Function0 and second a
            // Function1.
            default:
                return MusicSelectorDialogKt.recomposeMusicSelectorDialog((Function0) this.first, (Function1) this.second, this.changed, (Composer) composer, ((Integer) flags).intValue());
        }
    }
}
