/*
 * Wraps one captured object and a variant. On invoke, it casts that object and its three arguments
 * according to the variant and forwards them.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;

import java.util.List;

public final class EditKitTripleLambda implements ra.q_2 {
    public final int variant;
    /**
     * An EditKitViewModel for variant 0 and a List for any other value. The same field serves
     * both, so the stored type and the variant must agree.
     */
    public final Object items;

    public EditKitTripleLambda(Object items, int variant) {
        this.variant = variant;
        this.items = items;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        // Variant 0 reads the arguments as a String id and two Floats. Other variants read a
        // ColumnScope, a Composer and an Integer.
        switch (this.variant) {
            case 0:
                return EditKitScreenKt.onPadPositionChanged((EditKitViewModel) this.items, (String) p1, (Float) p2, (Float) p3);
            default:
                return PadValidationDialogKt.padErrorListContent((List) this.items, (ColumnScope) p1, (Composer) p2, (Integer) p3);
        }
    }
}
