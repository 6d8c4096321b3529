/*
 * Serves as one two-argument callback type for thirty fixed bodies chosen by kind. They span the
 * edit-kit header, the image, resize and sound picker dialogs, loop unlock, the music selector,
 * and the premium and settings screens. Most kinds read the arguments as a Composer and a boxed
 * Integer. Kinds 15 and 16 instead read a String and a Float and go to KitScreenshotCapture.
 * Nothing but kind is captured, so one instance per kind can be reused freely.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.play.loops.ComposableSingletons$UnlockLoopDialogKt;
import com.belnonia.instrument.features.play.music.ComposableSingletons$MusicSelectorContentKt;
import com.belnonia.instrument.features.premium.ComposableSingletons$BuyPremiumScreenKt;
import com.belnonia.instrument.features.premium.ComposableSingletons$PremiumActiveScreenKt;
import com.belnonia.instrument.features.settings.ComposableSingletons$SettingsScreenKt;

import kotlin.jvm.functions.Function2;

public final class EditKitComposableSingletons implements Function2 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;

    /**
     * There is no range check, so any kind outside 0 to 28 behaves as kind 29, the settings
     * deleteText body.
     */
    public EditKitComposableSingletons(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        // The Integer is cast but not unboxed, so for the Composer kinds a null second argument is
        // handed through to the target as null.
        switch (this.kind) {
            case 0:
                // Kinds 0 to 6 all go to ComposableSingletons$EditKitHeaderKt, and the case order
                // here fixes which number callers must use for each icon.
                return ComposableSingletons$EditKitHeaderKt.backIcon((Composer) first, (Integer) second);
            case 1:
                return ComposableSingletons$EditKitHeaderKt.saveIcon((Composer) first, (Integer) second);
            case 2:
                return ComposableSingletons$EditKitHeaderKt.undoIcon((Composer) first, (Integer) second);
            case 3:
                return ComposableSingletons$EditKitHeaderKt.redoIcon((Composer) first, (Integer) second);
            case 4:
                return ComposableSingletons$EditKitHeaderKt.playIcon((Composer) first, (Integer) second);
            case 5:
                return ComposableSingletons$EditKitHeaderKt.moreIcon((Composer) first, (Integer) second);
            case 6:
                return ComposableSingletons$EditKitHeaderKt.closeIcon((Composer) first, (Integer) second);
            case 7:
                // Kinds 7 to 9 target the image picker dialog, 10 and 11 the resize dialog, and 12
                // to 14 the sound picker dialog.
                return ComposableSingletons$ImagePickerDialogKt.titleText((Composer) first, (Integer) second);
            case 8:
                return ComposableSingletons$ImagePickerDialogKt.galleryIcon((Composer) first, (Integer) second);
            case 9:
                return ComposableSingletons$ImagePickerDialogKt.cancelText((Composer) first, (Integer) second);
            case 10:
                return ComposableSingletons$ResizePadDialogKt.titleText((Composer) first, (Integer) second);
            case 11:
                return ComposableSingletons$ResizePadDialogKt.cancelText((Composer) first, (Integer) second);
            case 12:
                return ComposableSingletons$SoundPickerDialogKt.titleText((Composer) first, (Integer) second);
            case 13:
                return ComposableSingletons$SoundPickerDialogKt.recordIcon((Composer) first, (Integer) second);
            case 14:
                return ComposableSingletons$SoundPickerDialogKt.cancelText((Composer) first, (Integer) second);
            case 15:
                // Here first is cast to String and second to Float, so calling kind 15 with a
                // Composer throws ClassCastException.
                return KitScreenshotCapture.onStringOffsetChanged((String) first, (Float) second);
            case 16:
                // Same argument shape as kind 15, a String and a Float.
                return KitScreenshotCapture.onStringScaleChanged((String) first, (Float) second);
            case 17:
                // Kinds 17 to 29 return to the Composer and Integer shape and cover the loop,
                // music, premium and settings targets.
                return ComposableSingletons$UnlockLoopDialogKt.lockIcon((Composer) first, (Integer) second);
            case 18:
                return ComposableSingletons$MusicSelectorContentKt.searchIcon((Composer) first, (Integer) second);
            case 19:
                return ComposableSingletons$MusicSelectorContentKt.emptyText((Composer) first, (Integer) second);
            case 20:
                return ComposableSingletons$BuyPremiumScreenKt.closeIcon((Composer) first, (Integer) second);
            case 21:
                return ComposableSingletons$PremiumActiveScreenKt.backIcon((Composer) first, (Integer) second);
            case 22:
                return ComposableSingletons$PremiumActiveScreenKt.titleText((Composer) first, (Integer) second);
            case 23:
                return ComposableSingletons$PremiumActiveScreenKt.checkIcon((Composer) first, (Integer) second);
            case 24:
                return ComposableSingletons$PremiumActiveScreenKt.starIcon((Composer) first, (Integer) second);
            case 25:
                return ComposableSingletons$PremiumActiveScreenKt.manageText((Composer) first, (Integer) second);
            case 26:
                return ComposableSingletons$SettingsScreenKt.backIcon((Composer) first, (Integer) second);
            case 27:
                return ComposableSingletons$SettingsScreenKt.titleText((Composer) first, (Integer) second);
            case 28:
                return ComposableSingletons$SettingsScreenKt.logoutIcon((Composer) first, (Integer) second);
            // Kind 29 and every value not listed above.
            default:
                return ComposableSingletons$SettingsScreenKt.deleteText((Composer) first, (Integer) second);
        }
    }
}
