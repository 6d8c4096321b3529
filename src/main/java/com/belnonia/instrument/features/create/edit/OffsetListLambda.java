/*
 * Holds one captured object and sends a single-argument invoke to a tap handler, a pad-selection
 * handler or a list builder, depending on the variant.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.ui.geometry.Offset;

import java.util.List;

import ra.l_2;

public final class OffsetListLambda implements l_2 {
    public final int variant;
    /**
     * An a_2 for variant 0, the view model for 1, and a List for any other value; invoke casts it
     * to match.
     */
    public final Object action;

    public OffsetListLambda(Object action, int variant) {
        this.variant = variant;
        this.action = action;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.variant) {
            case 0:
                return EditKitContentKt$DraggableResizableRotatablePad$8$1.invokeTapAction((ra.a_2) this.action, (Offset) p1);
            case 1:
                return EditKitScreenKt.onPadSelected((EditKitViewModel) this.action, (String) p1);
            default:
                return PadValidationDialogKt.buildPadErrorItems((List) this.action, (LazyListScope) p1);
        }
    }
}
