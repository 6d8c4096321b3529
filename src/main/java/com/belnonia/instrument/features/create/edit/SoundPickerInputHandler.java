/*
 * Dispatches a single incoming value, either a String, a picked Uri or a LazyGridScope, to one of
 * three helpers together with five captured slots. Kinds 0 and 1 call the sound picker dialog and
 * every other kind calls the profile search screen, so a slot means different things per kind. For
 * example, model is cast to MutableState for the picker but to ProfileDiscoveryViewModel for
 * search.
 */
package com.belnonia.instrument.features.create.edit;

import android.net.Uri;

import androidx.compose.foundation.lazy.grid.LazyGridScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.belnonia.instrument.features.profile.ProfileDiscoveryUiState;
import com.belnonia.instrument.features.profile.ProfileDiscoveryViewModel;
import com.belnonia.instrument.features.profile.ProfileSearchScreenKt;

import ra.l_2;

/**
 * Captured one-argument lambda carrying dialog state slots.
 */
public final class SoundPickerInputHandler implements l_2 {
    public final int kind;
    public final Object primary;
    public final Object second;
    public final Object model;
    /**
     * Typed as State, yet kinds 0 and 1 cast both to MutableState, so a read-only State here
     * throws ClassCastException when those kinds run. Only the default branch accepts any State.
     */
    public final State stateA;
    public final State stateB;

    public SoundPickerInputHandler(
            Object primary,
            Object second,
            Object model,
            State stateA,
            State stateB,
            int kind) {
        this.kind = kind;
        this.primary = primary;
        this.second = second;
        this.model = model;
        this.stateA = stateA;
        this.stateB = stateB;
    }

    @Override
    public final Object invoke(Object value) {
        // Kind 0 expects a String value, kind 1 a Uri and the default a LazyGridScope; passing
        // another type fails on the cast inside that branch.
        switch (kind) {
            case 0:
                return SoundPickerDialogKt.togglePreviewFromPresets(
                        (ld.b0_2) primary,
                        (MutableState) second,
                        (MutableState) model,
                        (MutableState) stateA,
                        (MutableState) stateB,
                        (String) value);
            case 1:
                return SoundPickerDialogKt.handlePickedSoundUri(
                        (l_2) primary,
                        (MutableState) second,
                        (MutableState) model,
                        (MutableState) stateA,
                        (MutableState) stateB,
                        (Uri) value);
            default:
                return ProfileSearchScreenKt.addProfileItems(
                        (ProfileDiscoveryUiState.Success) primary,
                        (s3.c0_2) second,
                        (ProfileDiscoveryViewModel) model,
                        stateA,
                        stateB,
                        (LazyGridScope) value);
        }
    }
}
