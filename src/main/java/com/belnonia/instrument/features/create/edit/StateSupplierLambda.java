/*
 * Defers one of three no-argument actions over captured states: resetting a drag, dismissing the
 * kit info dialog, or confirming a resize. Each constructor fixes its own variant and places its
 * arguments in the shared fields in the order the matching case reads them.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import ra.p_2;

public final class StateSupplierLambda implements ra.a_2 {
    public final int variant;
    public final MutableState stateA;
    public final Object model;
    public final Object stateB;

    /**
     * Variant 0 stores the accumulated offset in model and the drag override in stateB.
     */
    public StateSupplierLambda(MutableState stateA, MutableState accumulatedOffset, MutableState dragOverride) {
        this.variant = 0;
        this.stateA = stateA;
        this.model = accumulatedOffset;
        this.stateB = dragOverride;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                MutableState state = this.stateA;
                MutableState accumulatedOffset = (MutableState) this.model;
                MutableState dragOverride = (MutableState) this.stateB;
                return EditKitContentKt$DraggableResizableRotatablePad$7$1.resetDragState(state, accumulatedOffset, dragOverride);
            case 1:
                // Here model holds the view model and stateB a read-only State.
                return EditKitScreenKt.onKitInfoDialogDismissed((EditKitViewModel) this.model, this.stateA, (State) this.stateB);
            default:
                // Here stateB holds the confirm callback and model holds the second MutableState.
                return ResizePadDialogKt.onConfirm((p_2) this.stateB, this.stateA, (MutableState) this.model);
        }
    }

    public StateSupplierLambda(EditKitViewModel editKitViewModel, MutableState mutableState, State state) {
        this.variant = 1;
        this.model = editKitViewModel;
        this.stateA = mutableState;
        this.stateB = state;
    }

    /**
     * Variant 2 keeps onConfirm in stateB, which is why that field must be typed Object rather
     * than MutableState.
     */
    public StateSupplierLambda(p_2 onConfirm, MutableState mutableState, MutableState otherState) {
        this.variant = 2;
        this.stateB = onConfirm;
        this.stateA = mutableState;
        this.model = otherState;
    }
}
