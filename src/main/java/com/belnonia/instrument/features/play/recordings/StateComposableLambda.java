/*
 * Renders one of three button composables that each receive the captured MutableState along with
 * the Composer and int flag. Kind 0 uses RecordingsListScreenKt.renderDialogConfirmButton, kind 1
 * uses RecordingsTabContentKt.renderConfirmButton, and any other value uses
 * RecordingsTabContentKt.renderButton.
 */
package com.belnonia.instrument.features.play.recordings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function2;

public final class StateComposableLambda implements Function2 {
    // Selects which composable invoke() forwards to.
    public final int kind;
    public final MutableState state;

    public StateComposableLambda(final MutableState state, final int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                return RecordingsTabContentKt.renderButton(this.state, (Composer) o, (int) o2);
            }
            case 1: {
                // Case 1 is listed before case 0; the order of the cases does not affect which
                // branch runs.
                return RecordingsTabContentKt.renderConfirmButton(this.state, (Composer) o, (int) o2);
            }
            case 0: {
                return RecordingsListScreenKt.renderDialogConfirmButton(this.state, (Composer) o, (int) o2);
            }
        }
    }
}
