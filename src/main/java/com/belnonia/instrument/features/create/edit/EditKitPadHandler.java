/*
 * Binds an EditKitViewModel, an EditablePad and one extra value into a one-argument pad callback.
 * Kinds 0 and 1 treat extra as a MutableState and the argument as a String, passed to
 * onPadSoundChosen and onPadImageChosen. Any other kind treats extra as a Context and the argument
 * as a Uri for onPadImageUriPicked.
 */
package com.belnonia.instrument.features.create.edit;

import android.content.Context;
import android.net.Uri;

import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.create.EditablePad;

import kotlin.jvm.functions.Function1;

public final class EditKitPadHandler implements Function1 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    public final EditKitViewModel viewModel;
    public final EditablePad pad;
    // A MutableState or a Context, depending on kind.
    public final Object extra;

    public EditKitPadHandler(EditKitViewModel viewModel, EditablePad pad, Object extra, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.pad = pad;
        this.extra = extra;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Both extra and the argument are cast per kind, so a kind 2 instance built with a
        // MutableState throws ClassCastException on its first call.
        switch (this.kind) {
            case 0:
                return EditKitScreenKt.onPadSoundChosen(this.viewModel, this.pad, (MutableState) this.extra, (String) value);
            case 1:
                return EditKitScreenKt.onPadImageChosen(this.viewModel, this.pad, (MutableState) this.extra, (String) value);
            default:
                return EditKitScreenKt.onPadImageUriPicked(this.viewModel, this.pad, (Context) this.extra, (Uri) value);
        }
    }
}
