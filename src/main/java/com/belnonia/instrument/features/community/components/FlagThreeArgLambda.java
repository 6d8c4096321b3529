/*
 * Captures one boolean so that row-scoped content can reach one of ten button or label functions.
 * Each function receives the flag first, then the row scope, composer and changed integer from the
 * call. The kind chooses the target: values 0 to 8 name a specific case, and every other value
 * renders avatarSectionRow.
 */
package com.belnonia.instrument.features.community.components;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.create.edit.BackgroundPickerDialogKt;
import com.belnonia.instrument.features.create.edit.ImagePickerDialogKt;
import com.belnonia.instrument.features.create.edit.SoundPickerDialogKt;
import com.belnonia.instrument.features.profile.EditProfileBottomSheetKt;
import com.belnonia.instrument.features.profile.ProfileCardCompactKt;
import com.belnonia.instrument.features.profile.ProfileCompletionScreenKt;

import lambdas.ComposableContent;

/**
 * Row content that passes a captured flag, the row scope and the composer to the button content
 * selected by {@code kind}.
 */
public final class FlagThreeArgLambda implements ComposableContent {

    public final int kind;
    public final boolean flag;

    public FlagThreeArgLambda(boolean flag, int kind) {
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        // The casts below run before the switch, so a wrong scope type or a non-integer third
        // argument throws for every kind, including kinds whose target would not use them.
        int kind = this.kind;
        RowScope rowScope = (RowScope) first;
        Composer composer = (Composer) second;
        // Unboxing requires an Integer, so a null third argument throws NullPointerException.
        int changed = (int) third;
        switch (kind) {
            case 0: return RecordingPlayerDialogKt.playPauseIcon(flag, rowScope, composer, changed);
            case 1: return BackgroundPickerDialogKt.pickButtonContent(flag, rowScope, composer, changed);
            case 2: return ImagePickerDialogKt.uploadButtonContent(flag, rowScope, composer, changed);
            case 3: return SoundPickerDialogKt.PreviewButtonContent(flag, rowScope, composer, changed);
            // Kinds 4 to 7 all target the edit-profile sheet and differ only in which button's
            // content is drawn.
            case 4: return EditProfileBottomSheetKt.displayNameSaveButtonContent(flag, rowScope, composer, changed);
            case 5: return EditProfileBottomSheetKt.bioSaveButtonContent(flag, rowScope, composer, changed);
            case 6: return EditProfileBottomSheetKt.socialLinksSaveButtonContent(flag, rowScope, composer, changed);
            case 7: return EditProfileBottomSheetKt.avatarButtonContent(flag, rowScope, composer, changed);
            case 8: return ProfileCardCompactKt.renderFollowLabel(flag, rowScope, composer, changed);
            default: return ProfileCompletionScreenKt.avatarSectionRow(flag, rowScope, composer, changed);
        }
    }
}
