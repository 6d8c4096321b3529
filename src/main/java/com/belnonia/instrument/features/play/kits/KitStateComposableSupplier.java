/*
 * Pairs a stored Action with a MutableState in one no-argument callback, with kind choosing among
 * six handlers. Kinds 0 and 1 are the unlock dialog confirm and cancel, kind 2 the remix sequencer
 * action, kinds 3 and 4 the profile menu and quick actions, and any other kind the instrument
 * header action.
 */
package com.belnonia.instrument.features.play.kits;

import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.play.instrument.InstrumentHeaderKt;
import com.belnonia.instrument.features.recordings.RecordingDoneScreenKt;
import com.belnonia.instrument.shared.KitComponentsKt;

import lambdas.Action;

public final class KitStateComposableSupplier implements Action {
    // Selects which body invoke() runs
    public final int kind;
    public final Action source;
    public final MutableState state;

    /**
     * Handlers from several packages share this class because each takes the same (Action,
     * MutableState) pair in that order.
     */
    public KitStateComposableSupplier(Action function0, MutableState mutableState, int i) {
        this.kind = i;
        this.source = function0;
        this.state = mutableState;
    }

    @Override // lambdas.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return KitsTabContentKt.onUnlockDialogConfirm(this.source, this.state);
            case 1:
                return KitsTabContentKt.onUnlockDialogCancel(this.source, this.state);
            case 2:
                return RecordingDoneScreenKt.onRemixSequencerAction(this.source, this.state);
            case 3:
                return KitComponentsKt.onProfileMenuAction(this.source, this.state);
            case 4:
                return KitComponentsKt.onQuickAction(this.source, this.state);
            // Every kind from 5 upward, and any negative kind, reaches onInstrumentHeaderAction.
            default:
                return InstrumentHeaderKt.onInstrumentHeaderAction(this.source, this.state);
        }
    }
}
