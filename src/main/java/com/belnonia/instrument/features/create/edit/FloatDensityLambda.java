/*
 * Binds a pad and a change callback. On invoke, it unboxes its single argument as a float and
 * reports it through one of two pad notifiers.
 */
package com.belnonia.instrument.features.create.edit;

import com.belnonia.instrument.features.create.EditablePad;

import ra.l_2;
import ra.p_2;

public final class FloatDensityLambda implements l_2 {
    public final int variant;
    public final EditablePad pad;
    public final p_2 onChange;

    public FloatDensityLambda(EditablePad pad, p_2 onChange, int variant) {
        this.variant = variant;
        this.pad = pad;
        this.onChange = onChange;
    }

    @Override
    public final Object invoke(Object p1) {
        int variant = this.variant;
        // Unboxing happens before the switch, so a null or non-Float argument fails in every
        // variant, not just one.
        float floatValue = ((Float) p1).floatValue();
        // 0 selects the resize notifier; any other value selects the rotation notifier.
        switch (variant) {
            case 0:
                return EditKitContentKt.notifyPadResized(this.pad, this.onChange, floatValue);
            default:
                return EditKitContentKt.notifyPadRotated(this.pad, this.onChange, floatValue);
        }
    }
}
