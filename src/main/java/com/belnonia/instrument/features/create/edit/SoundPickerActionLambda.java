package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.MutableState;

/**
 * No-argument lambda of the sound picker that hands the captured
 * [action] and state to the helper selected by [kind].
 */
public final class SoundPickerActionLambda implements ra.a_2 {
    public final ra.a_2 action;
    /**
     * Only 0 calls releaseAndCloseSoundPicker; every other value calls releaseAndDismissDialog.
     * Both receive the action before the state.
     */
    public final int kind;
    public final MutableState state;

    public SoundPickerActionLambda(ra.a_2 action, MutableState state, int kind) {
        this.kind = kind;
        this.action = action;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return SoundPickerDialogKt.releaseAndCloseSoundPicker(action, state);
            default:
                return SoundPickerDialogKt.releaseAndDismissDialog(action, state);
        }
    }
}
