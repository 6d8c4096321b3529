/*
 * Sends a two-argument invoke either to a drag accumulator that updates two MutableStates or to
 * one of two composable builders, depending on the variant. The stored Objects are cast only at
 * invoke time.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;

import java.util.List;

import ra.p_2;

public final class PointerDragLambda implements p_2 {
    public final int variant;
    public final Object stateA;
    public final Object stateB;

    public PointerDragLambda(int variant, Object stateA, Object stateB) {
        this.variant = variant;
        this.stateA = stateA;
        this.stateB = stateB;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.variant) {
            case 0:
                // For variant 0, the arguments are the pointer change and the drag delta, and both
                // captured fields must be MutableState.
                return EditKitContentKt$DraggableResizableRotatablePad$7$1.accumulateDragOffset((MutableState) this.stateA, (MutableState) this.stateB, (PointerInputChange) p1, (Offset) p2);
            case 1:
                // Variant 1 and the default read the arguments as a Composer and an Integer
                // instead, with stateA a List or an action.
                return KitScreenshotCapture.composeEditKit((List) this.stateA, (String) this.stateB, (Composer) p1, (Integer) p2);
            default:
                return PadValidationDialogKt.dialogCardContent((ra.a_2) this.stateA, (List) this.stateB, (Composer) p1, (Integer) p2);
        }
    }
}
