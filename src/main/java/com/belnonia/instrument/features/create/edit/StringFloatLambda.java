/*
 * Binds the edit-kit view model. When invoked with a pad id string and a Float, it forwards both
 * to the size or rotation handler.
 */
package com.belnonia.instrument.features.create.edit;

import ra.p_2;

public final class StringFloatLambda implements p_2 {
    public final int variant;
    public final EditKitViewModel model;

    public StringFloatLambda(EditKitViewModel model, int variant) {
        this.variant = variant;
        this.model = model;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int variant = this.variant;
        String str = (String) p1;
        // The Float is unboxed before the switch, so a null value fails for both variants. 0 picks
        // size and any other value picks rotation.
        float floatValue = ((Float) p2).floatValue();
        switch (variant) {
            case 0:
                return EditKitScreenKt.onPadSizeChanged(this.model, str, floatValue);
            default:
                return EditKitScreenKt.onPadRotationChanged(this.model, str, floatValue);
        }
    }
}
