/*
 * Captures three values and exposes them as a two-argument callback with three shapes. Kind 0
 * reports two Floats to onPadResized, and kind 1 reports two Strings to onPadTextChanged. Any
 * other kind renders through KitScreenshotCapture with an ImageLoader and takes a Composer and
 * Integer flags. The three-argument constructor always sets kind 1, while the four-argument one
 * takes kind explicitly.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import coil.ImageLoader;

import com.belnonia.instrument.features.create.EditablePad;

import java.util.List;

import kotlin.jvm.functions.Function2;

public final class EditKitStateCallback implements Function2 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Sets kind 1, storing the view model, mutable state and state in first, second and third.
     */
    public EditKitStateCallback(EditKitViewModel viewModel, MutableState mutableState, State state) {
        this.kind = 1;
        this.first = viewModel;
        this.second = mutableState;
        this.third = state;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object firstArg, Object secondArg) {
        switch (this.kind) {
            case 0:
                // For kind 0, third holds the EditablePad and second the MutableState, so the slot
                // order differs from the target's parameter order.
                return EditKitScreenKt.onPadResized((EditKitViewModel) this.first, (EditablePad) this.third, (MutableState) this.second, (Float) firstArg, (Float) secondArg);
            case 1:
                return EditKitScreenKt.onPadTextChanged((EditKitViewModel) this.first, (MutableState) this.second, (State) this.third, (String) firstArg, (String) secondArg);
            default:
                // Here first is an ImageLoader, third a List and second a String, and the flags
                // are unboxed, so a null Integer throws NullPointerException.
                return KitScreenshotCapture.composeWithImageLoader((ImageLoader) this.first, (List) this.third, (String) this.second, (Composer) firstArg, ((Integer) secondArg).intValue());
        }
    }

    /**
     * The parameters run first, third, second, so the middle argument goes into third; for kind 0
     * pass the pad in the middle and the MutableState third.
     */
    public EditKitStateCallback(Object first, Object third, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
    }
}
