/*
 * Defers one of two edit-screen calls until invoked with no arguments. The two stored Objects are
 * cast to the types that call needs only when invoke runs, not when the thunk is built.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.belnonia.instrument.features.create.EditablePad;

import ra.l_2;

public final class EditKitThunk implements ra.a_2 {
    public final int variant;
    /**
     * Must be an l_2 for variant 0 and a State for any other variant, or the cast in invoke throws
     * ClassCastException.
     */
    public final Object primaryArg;
    /**
     * Must be an EditablePad for variant 0 and a MutableState otherwise.
     */
    public final Object secondaryArg;

    public EditKitThunk(int variant, Object primaryArg, Object secondaryArg) {
        this.variant = variant;
        this.primaryArg = primaryArg;
        this.secondaryArg = secondaryArg;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return EditKitContentKt.invokePadIdCallback((l_2) this.primaryArg, (EditablePad) this.secondaryArg);
            default:
                return EditKitScreenKt.onPadSelectionShowDialog((State) this.primaryArg, (MutableState) this.secondaryArg);
        }
    }
}
