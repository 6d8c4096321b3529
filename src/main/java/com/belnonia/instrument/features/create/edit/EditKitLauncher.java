/*
 * Binds a k_2 value to a no-argument action that calls launchBackgroundPicker for kind 0,
 * launchImagePicker for kind 1 and launchSoundPicker for any other kind.
 */
package com.belnonia.instrument.features.create.edit;

import app.compose.k_2;

import kotlin.jvm.functions.Function0;

public final class EditKitLauncher implements Function0 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    public final k_2 launcher;

    public EditKitLauncher(k_2 launcher, int kind) {
        this.kind = kind;
        this.launcher = launcher;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The same captured value goes to whichever launcher is chosen, and no other state is
        // read.
        switch (this.kind) {
            case 0:
                return BackgroundPickerDialogKt.launchBackgroundPicker(this.launcher);
            case 1:
                return ImagePickerDialogKt.launchImagePicker(this.launcher);
            default:
                return SoundPickerDialogKt.launchSoundPicker(this.launcher);
        }
    }
}
