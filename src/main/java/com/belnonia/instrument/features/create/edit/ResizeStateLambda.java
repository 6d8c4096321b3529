/*
 * Routes single-argument events from the resize dialog to handlers that share one MutableState.
 * These are a graphics layer pass, slider moves and text edits for width and rotation, plus one
 * dispose effect setup.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import ra.l_2;

public final class ResizeStateLambda implements l_2 {
    public final int variant;
    public final MutableState state;

    public ResizeStateLambda(MutableState state, int variant) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object invoke(Object p1) {
        // Slider variants 1 and 3 unbox a Float; text variants 2 and 4 cast a String. For example,
        // variant 3 with 45f goes to onRotationSliderChanged, while any variant above 4 or below 0
        // reaches the dispose effect.
        switch (this.variant) {
            case 0:
                return ResizePadDialogKt.applyRotation(this.state, (GraphicsLayerScope) p1);
            case 1:
                return ResizePadDialogKt.onWidthSliderChanged(this.state, ((Float) p1).floatValue());
            case 2:
                return ResizePadDialogKt.onWidthTextChanged(this.state, (String) p1);
            case 3:
                return ResizePadDialogKt.onRotationSliderChanged(this.state, ((Float) p1).floatValue());
            case 4:
                return ResizePadDialogKt.onRotationTextChanged(this.state, (String) p1);
            default:
                return SoundPickerDialogKt.createDisposeEffect(this.state, (DisposableEffectScope) p1);
        }
    }
}
