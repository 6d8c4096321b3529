/*
 * Captures a selector and two booleans. On each invoke, it casts the first argument to a Composer
 * and unboxes the second as an int. It then forwards all four values to one of three recompose
 * functions, chosen by the selector.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.play.instrument.InstrumentHeaderKt;
import com.belnonia.instrument.shared.KitComponentsKt;

import ra.p_2;

public final class BooleanPairComposableLambda implements p_2 {
    public final int variant;
    public final boolean flagOne;
    public final boolean flagTwo;

    public BooleanPairComposableLambda(int variant, boolean flagOne, boolean flagTwo) {
        this.variant = variant;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int variant = this.variant;
        Composer composer = (Composer) p1;
        int changed = (Integer) p2;
        // Variants 0 and 1 pick the sound picker section and the kit component. Every other value,
        // such as 2 or -1, falls through to the instrument header.
        switch (variant) {
            case 0:
                return SoundPickerDialogKt.recomposeSoundPickerSection(this.flagOne, this.flagTwo, composer, changed);
            case 1:
                return KitComponentsKt.recomposeKitComponent(this.flagOne, this.flagTwo, composer, changed);
            default:
                return InstrumentHeaderKt.recomposeInstrumentHeader(this.flagOne, this.flagTwo, composer, changed);
        }
    }
}
