/*
 * Wraps a Function1 so picker results reach it through the dialog handlers. Kinds 0 and 2 take a
 * Uri, and kind 1 and every kind from 3 up take a String.
 */
package com.belnonia.instrument.features.create.edit;

import android.net.Uri;

import kotlin.jvm.functions.Function1;

public final class EditKitUriHandler implements Function1 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    public final Function1 callback;

    public EditKitUriHandler(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // The argument's cast depends on kind, so giving a String to a kind 0 or kind 2 instance
        // throws ClassCastException.
        switch (this.kind) {
            case 0:
                return BackgroundPickerDialogKt.onBackgroundImagePicked(this.callback, (Uri) value);
            case 1:
                // For the String kinds the value comes first and the callback second, the reverse
                // of the Uri kinds.
                return ImagePickerDialogKt.onPresetImageSelected((String) value, this.callback);
            case 2:
                return ImagePickerDialogKt.onGalleryImagePicked(this.callback, (Uri) value);
            default:
                return SoundPickerDialogKt.onSoundSelected((String) value, this.callback);
        }
    }
}
