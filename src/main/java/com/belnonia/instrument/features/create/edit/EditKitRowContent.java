/*
 * Builds a three-argument row callback from two booleans. When invoked with a RowScope, a Composer
 * and Integer flags, it passes the booleans first and then those three. The target is the sound
 * picker action row for kind 0, the public profile one for kind 1 and the kit info one for any
 * other kind.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.profile.PublicProfileScreenKt;
import com.belnonia.instrument.shared.KitInfoDialogKt;

import kotlin.jvm.functions.Function3;

public final class EditKitRowContent implements Function3 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    /**
     * This flag and secondaryFlag are passed in that order as the first two arguments of every
     * target.
     */
    public final boolean primaryFlag;
    public final boolean secondaryFlag;

    public EditKitRowContent(int kind, boolean primaryFlag, boolean secondaryFlag) {
        this.kind = kind;
        this.primaryFlag = primaryFlag;
        this.secondaryFlag = secondaryFlag;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object scopeValue, Object composerValue, Object flagsValue) {
        int kind = this.kind;
        RowScope rowScope = (RowScope) scopeValue;
        Composer composer = (Composer) composerValue;
        // All three arguments are cast and unboxed before the switch, so a wrong type or a null
        // flags value fails the same way for every kind.
        int intValue = ((Integer) flagsValue).intValue();
        switch (kind) {
            case 0:
                return SoundPickerDialogKt.soundPickerActionRow(this.primaryFlag, this.secondaryFlag, rowScope, composer, intValue);
            case 1:
                return PublicProfileScreenKt.publicProfileActionRow(this.primaryFlag, this.secondaryFlag, rowScope, composer, intValue);
            default:
                return KitInfoDialogKt.kitInfoActionRow(this.primaryFlag, this.secondaryFlag, rowScope, composer, intValue);
        }
    }
}
